package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: the result code of a scenario, its start time
 * and the file it offers, read from the child elements resultCode, timestamp and fileName.
 */
public class ScenarioResultMessage extends MasterMessage {

	private int resultCode = -1;
	private long timestamp;
	private FileTransferRequest fileRequest;

	public ScenarioResultMessage(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			switch (child.getNodeName()) {
			case "resultCode":
				resultCode = FileUtil.parseNode(child);
				break;
			case "timestamp":
				timestamp = Long.parseLong(FileUtil.readText(child));
				break;
			case "fileName":
				fileRequest = new FileTransferRequest();
				fileRequest.setFileName(FileUtil.readText(child));
				break;
			default:
				break;
			}
		}
	}

	public int getResultCode() {
		return resultCode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/** The file the BTS offers, or null. */
	public FileTransferRequest getFileRequest() {
		return fileRequest;
	}
}
