package com.nokia.em.bts.rp.master.filetransfer;

/**
 * Replacement of the framework's follower of a file transfer session: the application hears
 * through it how a transfer to the BTS goes.
 */
public interface FileTransferContext {

	void transferStarted();

	/** Progress of the transfer: bytes transferred, bytes in all, per cent. */
	void progressChanged(long transferred, long total, int progress);

	void valueChanged(float value);

	void transferSucceeded(String path);

	void transferFailed(int code, String info);

	void transferError(int code);

	/** The BTS refused the request. */
	void requestRejected(int code);

	/** The query of the scenario's state failed. */
	void queryFailed(int code);

	/** The transfer was cancelled. */
	void cancel();
}
