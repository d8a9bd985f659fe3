package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: an antenna's status, read from the child
 * elements status and detail.
 */
public class AntennaStatusResponse extends MasterMessage {

	private int status;
	private String detail;

	public AntennaStatusResponse(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ("status".equals(child.getNodeName())) {
				status = FileUtil.parseNode(child);
			} else if ("detail".equals(child.getNodeName())) {
				detail = FileUtil.readText(child);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public String getDetail() {
		return detail;
	}
}
