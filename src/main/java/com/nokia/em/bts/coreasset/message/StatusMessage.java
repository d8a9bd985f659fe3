package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: a measured value, read from the child element
 * value.
 */
public class StatusMessage extends MasterMessage {

	private float value;

	public StatusMessage(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ("value".equals(child.getNodeName())) {
				value = Float.parseFloat(FileUtil.readText(child));
			}
		}
	}

	public float getValue() {
		return value;
	}
}
