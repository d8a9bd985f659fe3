package com.nokia.em.bts.rp.master.message;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Replacement of the framework's base of the replies the BTS sends.
 */
public class MasterMessage extends BtsMessage {

	private String source;
	private List<Node> childNodes;

	public MasterMessage(int id) {
		super(id);
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setChildNodes(List<Node> childNodes) {
		this.childNodes = childNodes;
	}
}
