package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that controls a running scenario of the BTS (stops it, or asks for its result), with
 * the scenario's name or file.
 */
public class ControlRequest extends BtsMessage {

	private final String name;
	private DestinationType target = DestinationType.BTS;

	public ControlRequest(int id, String name) {
		super(id);
		this.name = name;
	}

	public ControlRequest(int id, String name, DestinationType target) {
		this(id, name);
		this.target = target;
	}
}
