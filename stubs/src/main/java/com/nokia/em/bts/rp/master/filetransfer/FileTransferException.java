package com.nokia.em.bts.rp.master.filetransfer;

/**
 * Replacement of the framework's failure of a file transfer.
 */
public class FileTransferException extends Exception {

	public FileTransferException(String message) {
		super(message);
	}
}
