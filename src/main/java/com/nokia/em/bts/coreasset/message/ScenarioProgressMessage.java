package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: the progress of a scenario in per cent, read
 * from the child element progress.
 */
public class ScenarioProgressMessage extends MasterMessage {

	private int progress;

	public ScenarioProgressMessage(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("progress")) {
				progress = FileUtil.parseNode(child);
			}
		}
	}

	public int getProgress() {
		return progress;
	}
}
