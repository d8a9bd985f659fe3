package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS set the tilt and azimuth of an antenna.
 */
public class AntennaConfigRequest extends BtsMessage {

	private final int index;
	private final float tilt;
	private final float azimuth;
	private final DestinationType destination;

	public AntennaConfigRequest(int id, int index, float tilt, float azimuth, DestinationType destination) {
		super(id);
		this.index = index;
		this.tilt = tilt;
		this.azimuth = azimuth;
		this.destination = destination;
	}
}
