package com.nokia.em.bts.rp.master.filetransfer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Replacement of the framework's transfer of a file from the BTS: it copies the file the request
 * names from the folder that stands for the BTS's files into its destination, by default the local
 * temporary folder.
 */
public class FileTransfer {

	private final File btsFolder;
	private FileRequest request;
	private String destinationPath;

	public FileTransfer(File btsFolder) {
		this.btsFolder = btsFolder;
	}

	public void setRequest(FileRequest request) {
		this.request = request;
	}

	/** Where the file lands; without it, in the local temporary folder under its own name. */
	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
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
		File source = new File(btsFolder, request.getFileName());
		File target = destinationPath != null ? new File(destinationPath)
				: new File(System.getProperty("java.io.tmpdir"), source.getName());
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
}
