package com.nokia.em.bts.rp.master.message;

import com.nokia.em.bts.rp.master.filetransfer.FileRequest;

/**
 * Replacement of the framework's notification by which the BTS announces new performance files;
 * it is addressed by the id of the BTS's request, which the answer carries back.
 */
public class PerformanceNotification extends BtsMessage {

	private final FileRequest[] requests;

	public PerformanceNotification(int requestId, FileRequest[] requests) {
		super(requestId);
		this.requests = requests;
	}

	public int getRequestId() {
		return getId();
	}

	public FileRequest[] getRequests() {
		return requests;
	}
}
