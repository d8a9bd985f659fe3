package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS create a scenario on the given entity.
 */
public class CreateScenarioRequest extends BtsMessage {

	private final DestinationType entityType;

	public CreateScenarioRequest(int id, DestinationType entityType) {
		super(id);
		this.entityType = entityType;
	}
}
