package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request for the state of the BTS's hardware.
 */
public class HwStateMessage extends BtsMessage {

	private final DestinationType type;

	public HwStateMessage(int id, DestinationType type) {
		super(id);
		this.type = type;
	}
}
