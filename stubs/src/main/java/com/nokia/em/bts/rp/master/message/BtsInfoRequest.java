package com.nokia.em.bts.rp.master.message;

/**
 * Replacement of the framework's request for the BTS's info: its id and the files it offers.
 */
public class BtsInfoRequest extends BtsMessage {

	private final DestinationType destination;

	public BtsInfoRequest(int id) {
		this(id, DestinationType.BTS);
	}

	public BtsInfoRequest(int id, DestinationType destination) {
		super(id);
		this.destination = destination;
	}
}
