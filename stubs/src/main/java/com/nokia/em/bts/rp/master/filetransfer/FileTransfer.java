package com.nokia.em.bts.rp.master.filetransfer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Replacement of the framework's transfer of a file from the BTS: it copies the file the request
 * names from the folder that stands for the BTS's files into the local temporary folder, or into
 * the destination path when one is set.
 */
public class FileTransfer {

	private final File btsFolder;
	private FileRequest request;
	private String destinationPath;
	private volatile boolean cancelled;

	public FileTransfer(File btsFolder) {
		this.btsFolder = btsFolder;
	}

	public void setRequest(FileRequest request) {
		this.request = request;
	}

	/** Sets the local path the file is copied to. */
	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	/** Stops the transfer: a transfer not yet copied fails. */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Transfers the file. A context that is a {@link FileTransferCallback} hears the progress and
	 * the completion, or the error; the context may be null.
	 * @return the local file, or null when the transfer failed
	 * @throws FileTransferException when the request names no file, or (code 404) the BTS has no
	 *             such file
	 */
	public File start(FileTransferContext context) throws FileTransferException {
		if (request == null || request.getFileName() == null) {
			throw new FileTransferException("no file to transfer");
		}
		File source = new File(btsFolder, request.getFileName());
		if (!source.isFile()) {
			throw new FileTransferException(404, "no such file: " + source);
		}
		File target = destinationPath != null ? new File(destinationPath)
				: new File(System.getProperty("java.io.tmpdir"), source.getName());
		FileTransferCallback callback = context instanceof FileTransferCallback ? (FileTransferCallback) context
				: new FileTransferCallback();
		try {
			if (cancelled) {
				throw new IOException("transfer cancelled");
			}
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException exception) {
			callback.onError(exception.toString());
			return null;
		}
		callback.onProgress(source.getName(), target.length());
		callback.onComplete(source.getName());
		return target;
	}
}
