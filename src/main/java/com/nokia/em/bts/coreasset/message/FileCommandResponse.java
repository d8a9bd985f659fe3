package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * The BTS's answer to a {@link FileCommandRequest}: its status (36 done) and details, read from
 * the child elements status, detailCode and detailText.
 */
public class FileCommandResponse extends MasterMessage {

	private int status = -1;
	private int detailCode = -1;
	private String detailText = "";

	public FileCommandResponse(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ("status".equals(child.getNodeName())) {
				status = FileUtil.parseNode(child);
			} else if ("detailCode".equals(child.getNodeName())) {
				detailCode = FileUtil.parseNode(child);
			} else if ("detailText".equals(child.getNodeName())) {
				detailText = FileUtil.readText(child);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public int getDetailCode() {
		return detailCode;
	}

	public String getDetailText() {
		return detailText;
	}
}
