package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: its reset status, read from the child element
 * resetStatus.
 */
public class ResetStatusResponse extends MasterMessage {

	private int resetStatus = -1;

	public ResetStatusResponse(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("resetStatus")) {
				resetStatus = FileUtil.parseNode(child);
			}
		}
	}

	public int getResetStatus() {
		return resetStatus;
	}
}
