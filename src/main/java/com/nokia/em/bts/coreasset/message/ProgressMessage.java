package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: the progress of a scenario, read from the
 * child element status.
 */
public class ProgressMessage extends MasterMessage {

	private int status = -1;

	public ProgressMessage(int id, Node node) {
		super(id);
		for (Node child : FileUtil.childNodesOf(node)) {
			if ("status".equals(child.getNodeName())) {
				status = FileUtil.parseNode(child);
			}
		}
	}

	public int getStatus() {
		return status;
	}
}
