package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS stop a scenario.
 */
public class StopScenarioRequest extends BtsMessage {

	public StopScenarioRequest(int id) {
		super(id);
	}
}
