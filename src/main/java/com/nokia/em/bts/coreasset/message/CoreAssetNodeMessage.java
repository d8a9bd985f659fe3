/*
 * Wraps a DOM node together with a message type so that the node can travel as a MasterMessage.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;

public class CoreAssetNodeMessage extends MasterMessage {
	
	private Node node;
	
	public CoreAssetNodeMessage(final int messageType, final Node node) {
		super(messageType);
		this.node = node;
	}
	
	public Node getNode() {
		return this.node;
	}

}
