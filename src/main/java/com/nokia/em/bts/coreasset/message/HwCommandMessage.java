package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that enables or disables a command of the BTS's hardware.
 */
public class HwCommandMessage extends BtsMessage {

	private final boolean enabled;
	private final DestinationType type;

	public HwCommandMessage(int id, boolean enabled, DestinationType type) {
		super(id);
		this.enabled = enabled;
		this.type = type;
	}
}
