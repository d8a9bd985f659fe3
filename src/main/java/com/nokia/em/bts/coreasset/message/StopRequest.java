package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS stop a test scenario and report its result.
 */
public class StopRequest extends BtsMessage {

	public StopRequest(int id) {
		super(id);
	}
}
