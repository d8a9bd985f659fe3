package com.nokia.em.bts.rp.master.message;

import java.util.Collections;
import java.util.List;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;

/**
 * Replacement of the framework's list of files: as a request, the file the BTS is to fetch; as a
 * reply of the BTS, its status (36 done), the files it offers and whether the list is the last.
 */
public class FileListMessage extends BtsMessage {

	private final int status;
	private final List<FileTransferRequest> files;
	private final boolean last;
	private int btsId;
	private int size = -1;
	private long checksum;
	private DestinationType destination = DestinationType.BTS;

	/** A reply of the BTS. */
	public FileListMessage(int id, int status, List<FileTransferRequest> files, boolean last) {
		super(id);
		this.status = status;
		this.files = files;
		this.last = last;
	}

	/** A request that the BTS fetch the file, of a fixed size. */
	public FileListMessage(int id, FileTransferRequest request, int btsId, int size) {
		this(id, request, btsId, DestinationType.BTS);
		this.size = size;
	}

	/** A request that the BTS fetch the file, with its checksum. */
	public FileListMessage(int id, FileTransferRequest request, int btsId, long checksum, DestinationType destination) {
		this(id, request, btsId, destination);
		this.checksum = checksum;
	}

	/** A request that the BTS fetch the file. */
	public FileListMessage(int id, FileTransferRequest request, int btsId, DestinationType destination) {
		this(id, -1, Collections.singletonList(request), true);
		this.btsId = btsId;
		this.destination = destination;
	}

	public int getStatus() {
		return status;
	}

	public List<FileTransferRequest> getFiles() {
		return files;
	}

	/** True for the last list of the BTS. */
	public boolean isLast() {
		return last;
	}
}
