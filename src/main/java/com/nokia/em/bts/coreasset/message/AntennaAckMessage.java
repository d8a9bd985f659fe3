package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: an antenna's acknowledgement, read from the
 * child element successful.
 */
public class AntennaAckMessage extends MasterMessage {

	private boolean successful;

	public AntennaAckMessage(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ("successful".equals(child.getNodeName())) {
				successful = Boolean.parseBoolean(FileUtil.readText(child));
			}
		}
	}

	public boolean isSuccessful() {
		return successful;
	}
}
