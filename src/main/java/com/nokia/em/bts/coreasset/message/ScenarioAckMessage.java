package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: the BTS accepted a scenario. Its values are
 * read from the child elements status and currentStatus.
 */
public class ScenarioAckMessage extends MasterMessage {

	private int status = -1;
	private int currentStatus = -1;

	public ScenarioAckMessage(int id, Node node) {
		super(id);
		for (Node child : FileUtil.childNodesOf(node)) {
			if ("status".equals(child.getNodeName())) {
				status = FileUtil.parseNode(child);
			} else if ("currentStatus".equals(child.getNodeName())) {
				currentStatus = FileUtil.parseNode(child);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public int getCurrentStatus() {
		return currentStatus;
	}
}
