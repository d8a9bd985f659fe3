package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * The BTS's result of a configuration: a status code, read from the child element status.
 */
public class ConfigResultMessage extends MasterMessage {

	private int status;

	public ConfigResultMessage(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("status")) {
				status = FileUtil.parseNode(child);
			}
		}
	}

	public int getStatus() {
		return status;
	}
}
