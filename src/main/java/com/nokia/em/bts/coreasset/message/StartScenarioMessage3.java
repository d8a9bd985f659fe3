package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS start a monitoring scenario.
 */
public class StartScenarioMessage3 extends BtsMessage {

	private final DestinationType target;

	public StartScenarioMessage3(int id, DestinationType target) {
		super(id);
		this.target = target;
	}
}
