package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * The build-time switches of the message parsers, and the BTS's reply that reports the state of a build:
 * its status code (36 done) is read from the child element status.
 */
public class BuildFlags extends MasterMessage {

	public static boolean enabled;
	public static boolean flowFlag;
	public static boolean debug;

	private int status = -1;

	public BuildFlags(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ("status".equals(child.getNodeName())) {
				status = FileUtil.parseNode(child);
			}
		}
	}

	public int getStatus() {
		return status;
	}
}
