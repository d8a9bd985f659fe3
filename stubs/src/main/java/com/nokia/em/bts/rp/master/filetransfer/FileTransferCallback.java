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

	public void transferStarted() {
	}

	public void progressChanged(long transferred, long total, int progress) {
	}

	public void valueChanged(float value) {
	}

	public void transferSucceeded(String path) {
	}

	public void transferFailed(int code, String info) {
	}

	public void transferError(int code) {
	}

	public void requestRejected(int code) {
	}

	public void queryFailed(int code) {
	}

	public void cancel() {
	}
}
