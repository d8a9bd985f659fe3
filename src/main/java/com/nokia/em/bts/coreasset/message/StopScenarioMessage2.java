package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS stop a running test scenario.
 */
public class StopScenarioMessage2 extends BtsMessage {

	private DestinationType target = DestinationType.BTS;

	public StopScenarioMessage2(int id) {
		super(id);
	}

	public StopScenarioMessage2(int id, DestinationType target) {
		this(id);
		this.target = target;
	}
}
