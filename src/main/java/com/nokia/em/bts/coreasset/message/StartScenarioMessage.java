package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS start a scenario: of a kind, or the download of a file of a BTS.
 */
public class StartScenarioMessage extends BtsMessage {

	/** The scenario's kind, or the BTS's id for a download. */
	private final int value;
	private String filePath;
	private int fileFlags = -1;
	private DestinationType destination;

	public StartScenarioMessage(int id, int value) {
		super(id);
		this.value = value;
	}

	public StartScenarioMessage(int id, int btsId, String filePath, DestinationType destination) {
		this(id, btsId);
		this.filePath = filePath;
		this.destination = destination;
	}

	public StartScenarioMessage(int id, int btsId, String filePath, int fileFlags, DestinationType destination) {
		this(id, btsId, filePath, destination);
		this.fileFlags = fileFlags;
	}
}
