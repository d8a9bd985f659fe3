package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * The BTS's reply with the state of its hardware: a status code, read from the child element code.
 */
public class StateResponseMessage extends MasterMessage {

	private int code;

	public StateResponseMessage(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("code")) {
				code = FileUtil.parseNode(child);
			}
		}
	}

	public int getCode() {
		return code;
	}
}
