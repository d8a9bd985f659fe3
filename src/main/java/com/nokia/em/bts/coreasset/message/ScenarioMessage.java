package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request for the state of a scenario on the BTS.
 */
public class ScenarioMessage extends BtsMessage {

	private final DestinationType destination;

	public ScenarioMessage(int id, DestinationType destination) {
		super(id);
		this.destination = destination;
	}
}
