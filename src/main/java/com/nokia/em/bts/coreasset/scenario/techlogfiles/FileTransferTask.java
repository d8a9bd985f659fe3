package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.io.File;

import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferException;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;

/**
 * Downloads one tech-log file of a collector from the BTS, reports the bytes transferred, or the
 * failure (37), and hands the file to the loader.
 */
class FileTransferTask implements Runnable {

	private final BtsConnection connection;
	private final FileTransferRequest request;
	private final LoaderThread loader;
	private final FileTransferContext listener;
	private volatile FileTransfer transfer;
	private volatile boolean terminated;
	private volatile boolean done;

	/** The collector's scenario id and time-out are passed too; the transfer needs neither. */
	FileTransferTask(BtsConnection connection, FileTransferRequest request, LoaderThread loader,
			FileTransferContext listener, int scenarioId, long timeout) {
		this.connection = connection;
		this.request = request;
		this.loader = loader;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			if (terminated) {
				return;
			}
			transfer = connection.getFileTransferFactory().createTransfer();
			transfer.setRequest(request);
			File file = transfer.start(new FileTransferCallback() {
				@Override
				public void onProgress(String fileName, long transferred) {
					listener.onBytes(fileName, transferred);
				}
			});
			if (file == null) {
				listener.onError(37);
			} else if (loader != null) {
				loader.add(file);
			}
		} catch (FileTransferException exception) {
			listener.onError(37);
		} finally {
			done = true;
		}
	}

	/** Stops the transfer if it has not started yet. */
	void terminate() {
		terminated = true;
		FileTransfer started = transfer;
		if (started != null) {
			started.cancel();
		}
	}

	boolean isDone() {
		return done;
	}
}
