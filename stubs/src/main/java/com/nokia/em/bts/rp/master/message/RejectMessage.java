package com.nokia.em.bts.rp.master.message;

/**
 * Replacement of the framework's message by which the BTS rejects a request.
 */
public class RejectMessage extends BtsMessage {

	public RejectMessage(int id) {
		super(id);
	}
}
