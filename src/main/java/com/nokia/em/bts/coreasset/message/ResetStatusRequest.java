package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request for the reset status of the BTS.
 */
public class ResetStatusRequest extends BtsMessage {

	private DestinationType target = DestinationType.BTS;

	public ResetStatusRequest(int id) {
		super(id);
	}

	public ResetStatusRequest(int id, DestinationType target) {
		this(id);
		this.target = target;
	}
}
