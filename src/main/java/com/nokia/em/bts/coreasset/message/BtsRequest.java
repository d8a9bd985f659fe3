package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * A request that the BTS start or stop a configuration, with the change type to apply.
 */
public class BtsRequest extends MasterMessage {

	private final int configId;
	private final int operation;
	private final int changeType;
	private final BtsMessage.DestinationType destination;

	public BtsRequest(int id, int configId, int operation, int changeType) {
		this(id, configId, operation, changeType, BtsMessage.DestinationType.BTS);
	}

	public BtsRequest(int id, int configId, int operation, int changeType,
			BtsMessage.DestinationType destination) {
		super(id);
		this.configId = configId;
		this.operation = operation;
		this.changeType = changeType;
		this.destination = destination;
	}
}
