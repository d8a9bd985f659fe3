package com.nokia.em.bts.rp.master.filetransfer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Replacement of the framework's transfer of a file from the BTS: it copies the file the request
 * names from the folder that stands for the BTS's files into the local temporary folder.
 */
public class FileTransfer {

	private final File btsFolder;
	private FileTransferRequest request;
	private volatile boolean cancelled;

	public FileTransfer(File btsFolder) {
		this.btsFolder = btsFolder;
	}

	public void setRequest(FileTransferRequest request) {
		this.request = request;
	}

	/**
	 * Transfers the file, reporting to the callback: progress and completion, or the error.
	 * @return the local file, or null when the transfer failed
	 * @throws FileTransferException when the request names no file
	 */
	public File start(FileTransferCallback callback) throws FileTransferException {
		if (request == null || request.getFileName() == null) {
			throw new FileTransferException("no file to transfer");
		}
		if (cancelled) {
			callback.onError("cancelled");
			return null;
		}
		File source = new File(btsFolder, request.getFileName());
		File target = new File(System.getProperty("java.io.tmpdir"), source.getName());
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException exception) {
			callback.onError(exception.toString());
			return null;
		}
		callback.onProgress(source.getName(), target.length());
		callback.onComplete(source.getName());
		return target;
	}

	/** Cancels the transfer if it has not started yet. */
	public void cancel() {
		cancelled = true;
	}
}
