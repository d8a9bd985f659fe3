package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: a status, read from the child element status.
 */
public class ScenarioStatusMessage extends MasterMessage {

	private String status;

	public ScenarioStatusMessage(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("status")) {
				status = FileUtil.readText(child);
			}
		}
	}

	public String getStatus() {
		return status;
	}
}
