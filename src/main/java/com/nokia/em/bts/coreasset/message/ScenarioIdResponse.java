package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory. Its result code is read from the child
 * element resultCode.
 */
public class ScenarioIdResponse extends MasterMessage {

	private int resultCode = -1;

	public ScenarioIdResponse(int id, Node node) {
		super(id);
		for (Node child : FileUtil.childNodesOf(node)) {
			if ("resultCode".equals(child.getNodeName())) {
				resultCode = FileUtil.parseNode(child);
			}
		}
	}

	public int getResultCode() {
		return resultCode;
	}
}
