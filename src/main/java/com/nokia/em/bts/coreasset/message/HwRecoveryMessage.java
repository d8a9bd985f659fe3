/*
 * Holds a destination and three flags for a hardware recovery request. All four are final and set
 * once by the constructor.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that sets the BTS's recovery of its hardware.
 */
public class HwRecoveryMessage extends BtsMessage {

	private final DestinationType type;
	private final boolean enabled;
	private final boolean acknowledged;
	private final boolean reported;

	/**
	 * Arguments arrive in field order: destination first, then enabled, acknowledged and reported.
	 */
	public HwRecoveryMessage(int id, DestinationType type, boolean enabled, boolean acknowledged, boolean reported) {
		super(id);
		this.type = type;
		this.enabled = enabled;
		this.acknowledged = acknowledged;
		this.reported = reported;
	}
}
