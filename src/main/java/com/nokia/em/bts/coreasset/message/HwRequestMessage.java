/*
 * Pairs HwHandler's debug flags with a destination for a hardware request. Both are final and are
 * set only by the constructor.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.coreasset.scenario.hwmanagement.HwHandler;
import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request to the BTS's hardware, carrying debug settings.
 */
public class HwRequestMessage extends BtsMessage {

	private final HwHandler.DebugFlags flags;
	private final DestinationType type;

	public HwRequestMessage(int id, HwHandler.DebugFlags flags, DestinationType type) {
		super(id);
		this.flags = flags;
		this.type = type;
	}
}
