package com.nokia.em.bts.rp.master.message;

import java.util.List;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;

/**
 * Replacement of the framework's reply to a {@link BtsInfoRequest}: the BTS's id and the files it
 * offers.
 */
public class BtsInfoResponse extends BtsMessage {

	private final int btsId;
	private final List<FileTransferRequest> files;

	public BtsInfoResponse(int id, int btsId, List<FileTransferRequest> files) {
		super(id);
		this.btsId = btsId;
		this.files = files;
	}

	public int getBtsId() {
		return btsId;
	}

	public List<FileTransferRequest> getFiles() {
		return files;
	}
}
