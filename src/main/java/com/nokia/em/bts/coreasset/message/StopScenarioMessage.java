package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS stop a monitoring scenario.
 */
public class StopScenarioMessage extends BtsMessage {

	private final DestinationType target;

	public StopScenarioMessage(int id, DestinationType target) {
		super(id);
		this.target = target;
	}
}
