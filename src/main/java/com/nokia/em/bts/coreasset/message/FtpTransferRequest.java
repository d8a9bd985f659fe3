/*
 * Holds what the BTS needs to fetch a file: a replace flag, the transfer details and a
 * destination.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * A request that the BTS fetch a file over FTP.
 */
public class FtpTransferRequest extends MasterMessage {

	private final boolean replace;
	private final FileTransferRequest request;
	/**
	 * The field is not final, so the four-argument constructor can overwrite the BTS default after
	 * delegating.
	 */
	private DestinationType destination = DestinationType.BTS;

	public FtpTransferRequest(int id, boolean replace, FileTransferRequest request) {
		super(id);
		this.replace = replace;
		this.request = request;
	}

	public FtpTransferRequest(int id, boolean replace, FileTransferRequest request, DestinationType destination) {
		this(id, replace, request);
		this.destination = destination;
	}
}
