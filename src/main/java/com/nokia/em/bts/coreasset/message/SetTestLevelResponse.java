package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: the status code (36 done) of setting the test
 * level, read from the child element statusCode.
 */
public class SetTestLevelResponse extends MasterMessage {

	private int statusCode = -1;

	public SetTestLevelResponse(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("statusCode")) {
				statusCode = FileUtil.parseNode(child);
			}
		}
	}

	public int getStatusCode() {
		return statusCode;
	}
}
