package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * A message of a scenario that carries nothing but the scenario's id.
 */
public class ScenarioRequest extends MasterMessage {

	public ScenarioRequest(int id) {
		super(id);
	}
}
