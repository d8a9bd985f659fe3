package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS start a scenario: of a code alone, or for a BTS and a path with their
 * flags.
 */
public class StartScenarioMessage extends BtsMessage {

	private final int code;
	private String path;
	private int flags = -1;
	private DestinationType destination = DestinationType.BTS;

	public StartScenarioMessage(int id, int code) {
		super(id);
		this.code = code;
	}

	public StartScenarioMessage(int id, int btsId, String path, DestinationType destination) {
		this(id, btsId);
		this.path = path;
		this.destination = destination;
	}

	public StartScenarioMessage(int id, int btsId, String path, int flags, DestinationType destination) {
		this(id, btsId, path, destination);
		this.flags = flags;
	}
}
