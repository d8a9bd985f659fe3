package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: the result code of a scenario, read from the
 * child element resultCode.
 */
public class ScenarioResultMessage extends MasterMessage {

	private int resultCode = -1;

	public ScenarioResultMessage(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ("resultCode".equals(child.getNodeName())) {
				resultCode = FileUtil.parseNode(child);
			}
		}
	}

	public int getResultCode() {
		return resultCode;
	}
}
