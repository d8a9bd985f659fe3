/*
 * Carries a reset request for the BTS or one of its units, with the unit id and destination type
 * fixed at construction.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Resets the BTS, or one of its units.
 */
public class ResetCommand extends BtsMessage {

	private final int unitId;
	private final BtsMessage.DestinationType target;

	public ResetCommand(int id, BtsMessage.DestinationType target) {
		// Without a unit, the unit id is -1.
		this(id, -1, target);
	}

	public ResetCommand(int id, int unitId, BtsMessage.DestinationType target) {
		super(id);
		this.unitId = unitId;
		this.target = target;
	}
}
