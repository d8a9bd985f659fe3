package com.nokia.em.bts.rp.master.message;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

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

	/** The reply's text: its source, else the XML of its child nodes. */
	public String getText() {
		if (source != null || childNodes == null) {
			return source;
		}
		StringBuilder text = new StringBuilder();
		for (Node node : childNodes) {
			LSSerializer serializer = ((DOMImplementationLS) node.getOwnerDocument().getImplementation())
					.createLSSerializer();
			serializer.getDomConfig().setParameter("xml-declaration", false);
			text.append(serializer.writeToString(node));
		}
		return text.toString();
	}
}
