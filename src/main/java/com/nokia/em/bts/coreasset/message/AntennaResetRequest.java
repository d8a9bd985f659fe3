package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS reset an antenna in a mode, to an angle.
 */
public class AntennaResetRequest extends BtsMessage {

	private final int antennaId;
	private final String mode;
	private final float angle;
	private final DestinationType destination;

	public AntennaResetRequest(int id, int antennaId, String mode, float angle, DestinationType destination) {
		super(id);
		this.antennaId = antennaId;
		this.mode = mode;
		this.angle = angle;
		this.destination = destination;
	}
}
