package com.nokia.em.bts.rp.master.filetransfer;

/**
 * Replacement of the framework's failure of a file transfer (unchecked), with its code.
 */
public class FileTransferException extends RuntimeException {

	private final int code;

	public FileTransferException(String message) {
		this(-1, message);
	}

	public FileTransferException(int code, String message) {
		super(message);
		this.code = code;
	}

	/** The failure's code: 404 when the BTS has no such file, else -1. */
	public int getCode() {
		return code;
	}
}
