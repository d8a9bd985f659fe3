package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.coreasset.scenario.hwmanagement.ScenarioListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS configure a hardware unit of a type and name.
 */
public class ConfigRequest extends BtsMessage {

	private final int type;
	private final String name;
	private final ScenarioListener listener;
	private final DestinationType destination;

	public ConfigRequest(int id, int type, String name, ScenarioListener listener, DestinationType destination) {
		super(id);
		this.type = type;
		this.name = name;
		this.listener = listener;
		this.destination = destination;
	}
}
