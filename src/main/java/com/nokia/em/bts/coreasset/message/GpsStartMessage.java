/*
 * Holds a value, an on/off flag and a destination for a GPS start or stop request; the constructor
 * only stores them.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Starts or stops the GPS of the BTS.
 */
public class GpsStartMessage extends BtsMessage {

	private final int value;
	private final boolean enabled;
	private final BtsMessage.DestinationType target;

	public GpsStartMessage(int id, int value, boolean enabled, BtsMessage.DestinationType target) {
		super(id);
		this.value = value;
		this.enabled = enabled;
		this.target = target;
	}
}
