package com.nokia.em.bts.rp.master.message;

import java.util.List;

/**
 * Replacement of the framework's message that names the files requested from the BTS; as a reply
 * of the BTS, the result of a transfer: its code (36 done) and details.
 */
public class FileRequestMessage extends BtsMessage {

	private final String[] fileNames;
	private int btsId;
	private int replyCode;
	private int detailCode;
	private String detailText;

	public FileRequestMessage(int id, String[] fileNames) {
		super(id);
		this.fileNames = fileNames;
	}

	public FileRequestMessage(int id, List<String> fileNames) {
		this(id, fileNames.toArray(new String[0]));
	}

	public FileRequestMessage(int id, List<String> fileNames, int btsId) {
		this(id, fileNames);
		this.btsId = btsId;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public int getReplyCode() {
		return replyCode;
	}

	public int getDetailCode() {
		return detailCode;
	}

	public String getDetailText() {
		return detailText;
	}
}
