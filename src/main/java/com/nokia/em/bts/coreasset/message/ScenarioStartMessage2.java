package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS start the software management scenario.
 */
public class ScenarioStartMessage2 extends BtsMessage {

	private final DestinationType destination;

	public ScenarioStartMessage2(int id, DestinationType destination) {
		super(id);
		this.destination = destination;
	}
}
