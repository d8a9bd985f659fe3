package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS release what a test scenario holds.
 */
public class ReleaseRequest extends BtsMessage {

	public ReleaseRequest(int id) {
		super(id);
	}
}
