package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * A request that the BTS fetch a licence file over FTP.
 */
public class DownloadRequest extends MasterMessage {

	private final FileTransferRequest request;
	private final BtsMessage.DestinationType target;

	public DownloadRequest(int id, FileTransferRequest request, BtsMessage.DestinationType target) {
		super(id);
		this.request = request;
		this.target = target;
	}
}
