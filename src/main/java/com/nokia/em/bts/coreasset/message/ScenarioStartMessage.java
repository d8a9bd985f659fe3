package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS start a scenario, with its extra information.
 */
public class ScenarioStartMessage extends BtsMessage {

	private DestinationType destination = DestinationType.BTS;
	private String extraInfo;

	public ScenarioStartMessage(int id) {
		super(id);
	}

	public ScenarioStartMessage(int id, DestinationType destination, String extraInfo) {
		super(id);
		this.destination = destination;
		this.extraInfo = extraInfo;
	}
}
