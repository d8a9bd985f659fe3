package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS create (run again) a test scenario of a name, for a number (a cell, an
 * option).
 */
public class ScenarioCreateMessage extends BtsMessage {

	private final String name;
	private final int number;
	private DestinationType target = DestinationType.BTS;

	public ScenarioCreateMessage(int id, String name, int number) {
		super(id);
		this.name = name;
		this.number = number;
	}

	public ScenarioCreateMessage(int id, String name, int number, DestinationType target) {
		this(id, name, number);
		this.target = target;
	}
}
