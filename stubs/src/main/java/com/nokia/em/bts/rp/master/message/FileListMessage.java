package com.nokia.em.bts.rp.master.message;

import java.util.List;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;

/**
 * Replacement of the framework's list of files the BTS offers for transfer: a status, the files,
 * and whether it is the last list of the scenario.
 */
public class FileListMessage extends BtsMessage {

	private final int status;
	private final List<FileTransferRequest> files;
	private final boolean last;

	public FileListMessage(int id, int status, List<FileTransferRequest> files, boolean last) {
		super(id);
		this.status = status;
		this.files = files;
		this.last = last;
	}

	public int getStatus() {
		return status;
	}

	public List<FileTransferRequest> getFiles() {
		return files;
	}

	public boolean isLast() {
		return last;
	}
}
