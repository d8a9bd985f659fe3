package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request of a scenario: a payload with its type and operation, or a query of a destination.
 */
public class ScenarioMessage extends BtsMessage {

	private Object payload;
	private int type = -1;
	private int operation = -1;
	private BtsMessage.DestinationType destination = BtsMessage.DestinationType.BTS;

	public ScenarioMessage(int id, Object payload, int type, int operation) {
		super(id);
		this.payload = payload;
		this.type = type;
		this.operation = operation;
	}

	public ScenarioMessage(int id, BtsMessage.DestinationType destination) {
		super(id);
		this.destination = destination;
	}
}
