package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Asks the BTS for the state of its GPS.
 */
public class GpsQueryMessage extends BtsMessage {

	private final int value;

	public GpsQueryMessage(int id, int value) {
		super(id);
		this.value = value;
	}
}
