package com.nokia.em.bts.rp.master.filetransfer;

/**
 * Replacement of the framework's follower of a file transfer session; each event is ignored
 * until overridden.
 */
public interface FileTransferContext {

	/** The transfer failed or ended with this status. */
	default void onError(int status) {
	}

	/** The transfer started. */
	default void onStart() {
	}

	/** Bytes of a file were transferred. */
	default void onBytes(String fileName, long bytes) {
	}

	/** The share of a file transferred. */
	default void onProgress(String fileName, float progress) {
	}
}
