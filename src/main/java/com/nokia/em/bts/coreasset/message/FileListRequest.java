package com.nokia.em.bts.coreasset.message;

import java.util.List;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS do a file operation of a type on a list of its files.
 */
public class FileListRequest extends BtsMessage {

	private final int type;
	private final List<String> fileNames;
	private final DestinationType destination;

	public FileListRequest(int id, int type, List<String> fileNames, DestinationType destination) {
		super(id);
		this.type = type;
		this.fileNames = fileNames;
		this.destination = destination;
	}
}
