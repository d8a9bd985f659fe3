package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS start a test scenario of a name, with its parameters (or configuration
 * url).
 */
public class ScenarioStartMessage3 extends BtsMessage {

	private final String name;
	private String url;
	private DestinationType target = DestinationType.BTS;

	public ScenarioStartMessage3(int id, String name) {
		super(id);
		this.name = name;
	}

	public ScenarioStartMessage3(int id, String name, String url) {
		this(id, name);
		this.url = url;
	}

	public ScenarioStartMessage3(int id, String name, DestinationType target) {
		this(id, name);
		this.target = target;
	}

	public ScenarioStartMessage3(int id, String name, String url, DestinationType target) {
		this(id, name, url);
		this.target = target;
	}
}
