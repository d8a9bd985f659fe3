package com.nokia.em.bts.rp.master.filetransfer;

import java.io.File;

/**
 * Replacement of the framework's maker of file transfers. The BTS's files are those of a local
 * folder (the BTS stand-in's).
 */
public class FileTransferFactory {

	private final File btsFolder;

	public FileTransferFactory(File btsFolder) {
		this.btsFolder = btsFolder;
	}

	/** A session through which the BTS fetches local files. */
	public FileTransferSession createSession() {
		return new FileTransferSession();
	}

	/** A transfer of a file from the BTS. */
	public FileTransfer createTransfer() {
		return new FileTransfer(btsFolder);
	}
}
