package com.nokia.em.bts.rp.master.filetransfer;

import java.io.File;
import java.util.UUID;

/**
 * Replacement of the framework's FTP session through which the BTS fetches local files: while open
 * it serves one local folder on the FTP port under one-time credentials.
 */
public class FileTransferSession {

	/** The port the session serves on. */
	public static final int PORT = 21;

	private volatile File folder;
	private String userName;
	private String password;

	/** Serves the folder; the context follows the session. */
	public void open(FileTransferContext context, String folder) {
		this.folder = folder == null ? null : new File(folder);
		userName = System.getProperty("user.name");
		password = UUID.randomUUID().toString();
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * @return the port the session serves on
	 * @throws IllegalStateException when it serves no folder: not open, closed, or no such folder
	 */
	public int getPort() {
		File served = folder;
		if (served == null || !served.isDirectory()) {
			throw new IllegalStateException("no folder served: " + served);
		}
		return PORT;
	}

	public void close() {
		folder = null;
	}
}
