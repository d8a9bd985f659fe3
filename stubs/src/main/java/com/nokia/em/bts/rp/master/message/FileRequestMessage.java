package com.nokia.em.bts.rp.master.message;

/**
 * Replacement of the framework's message that names the files requested from the BTS.
 */
public class FileRequestMessage extends BtsMessage {

	private final String[] fileNames;

	public FileRequestMessage(int id, String[] fileNames) {
		super(id);
		this.fileNames = fileNames;
	}
}
