package com.nokia.em.bts.rp.master.filetransfer;

/**
 * Replacement of the framework's follower of a file transfer session: the application hears
 * through it how a transfer goes. Each event is ignored until overridden.
 */
public interface FileTransferContext {

	/** The transfer started. */
	default void onStart() {
	}

	/** The transfer failed or ended with this status. */
	default void onError(int status) {
	}

	/** Bytes of a file were transferred. */
	default void onBytes(String fileName, long bytes) {
	}

	/** The share of a file transferred. */
	default void onProgress(String fileName, float progress) {
	}

	/** Progress of the transfer: bytes transferred, bytes in all, per cent. */
	default void progressChanged(long transferred, long total, int progress) {
	}

	default void valueChanged(float value) {
	}

	default void transferSucceeded(String path) {
	}

	default void transferFailed(int code, String info) {
	}

	/** The BTS refused the request. */
	default void requestRejected(int code) {
	}

	/** The query of the scenario's state failed. */
	default void queryFailed(int code) {
	}

	/** The transfer was cancelled. */
	default void cancel() {
	}
}
