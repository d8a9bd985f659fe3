package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS do a command on one of its files, in a folder.
 */
public class FileCommandRequest extends BtsMessage {

	private final String directory;
	private final String fileName;

	public FileCommandRequest(int id, String directory, String fileName) {
		super(id);
		this.directory = directory;
		this.fileName = fileName;
	}
}
