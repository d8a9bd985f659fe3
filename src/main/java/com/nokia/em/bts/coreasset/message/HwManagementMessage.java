package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS manage a hardware unit, forced or not.
 */
public class HwManagementMessage extends BtsMessage {

	private final boolean forced;
	private final String identifier;
	private final DestinationType type;

	public HwManagementMessage(int id, boolean forced, String identifier, DestinationType type) {
		super(id);
		this.forced = forced;
		this.identifier = identifier;
		this.type = type;
	}
}
