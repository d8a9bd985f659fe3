package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS open a configuration scenario for a BTS id.
 */
public class CreateScenarioMessage2 extends BtsMessage {

	private final int btsId;

	public CreateScenarioMessage2(int id, int btsId) {
		super(id);
		this.btsId = btsId;
	}
}
