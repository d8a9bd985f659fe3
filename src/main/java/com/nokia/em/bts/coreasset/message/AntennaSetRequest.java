package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request for the setting of an antenna.
 */
public class AntennaSetRequest extends BtsMessage {

	private final int antennaId;
	private final DestinationType destination;

	public AntennaSetRequest(int id, int antennaId, DestinationType destination) {
		super(id);
		this.antennaId = antennaId;
		this.destination = destination;
	}
}
