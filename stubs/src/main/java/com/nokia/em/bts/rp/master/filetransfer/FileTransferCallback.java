package com.nokia.em.bts.rp.master.filetransfer;

/**
 * Replacement of the framework's receiver of a transfer's progress; each method does nothing until
 * overridden.
 */
public class FileTransferCallback implements FileTransferContext {

	public void onComplete(String fileName) {
	}

	public void onProgress(String fileName, long transferred) {
	}

	/** Progress in per cent. */
	public void onProgress(int progress) {
	}

	public void onError(String message) {
	}
}
