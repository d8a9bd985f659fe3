package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.Message;
import org.w3c.dom.Node;

/**
 * Message that carries a reference to a w3c DOM node.
 */
public class NodeMessage extends Message
{
	private Node node;
	
	public NodeMessage(final int n, final Node node) {
		super(n);
		this.node = node;
	}
	
	public Node getNode() {
		return this.node;
	}
}
