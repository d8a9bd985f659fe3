package com.nokia.em.bts.coreasset.message;

import java.util.List;

import com.nokia.em.bts.coreasset.scenario.techlogfiles.TechLogData;
import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request for the BTS's tech-log files of the given types.
 */
public class ScenarioRequest2 extends BtsMessage {

	private final List<TechLogData> items;
	private final DestinationType target;

	public ScenarioRequest2(int id, List<TechLogData> items, DestinationType target) {
		super(id);
		this.items = items;
		this.target = target;
	}
}
