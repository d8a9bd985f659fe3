package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Tells the BTS that a scenario is still waiting, keeping it alive.
 */
public class WaitMessage extends BtsMessage {

	public WaitMessage(int id) {
		super(id);
	}
}
