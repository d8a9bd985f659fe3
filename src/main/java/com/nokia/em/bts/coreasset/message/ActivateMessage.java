package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS activate what a scenario configured for a BTS id.
 */
public class ActivateMessage extends BtsMessage {

	private final int btsId;
	private final DestinationType type;

	public ActivateMessage(int id, int btsId, DestinationType type) {
		super(id);
		this.btsId = btsId;
		this.type = type;
	}
}
