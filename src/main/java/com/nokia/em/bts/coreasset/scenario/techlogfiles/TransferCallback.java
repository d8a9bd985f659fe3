package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;

/**
 * A follower of a tech-log transfer that passes each event on to the follower it wraps.
 */
class TransferCallback implements FileTransferContext {

	private final FileTransferContext context;

	TransferCallback(FileTransferContext context) {
		this.context = context;
	}

	@Override
	public void onStart() {
		context.onStart();
	}

	@Override
	public void onBytes(String fileName, long bytes) {
		context.onBytes(fileName, bytes);
	}

	@Override
	public void onProgress(String fileName, float progress) {
		context.onProgress(fileName, progress);
	}

	@Override
	public void onError(int status) {
		context.onError(status);
	}
}
