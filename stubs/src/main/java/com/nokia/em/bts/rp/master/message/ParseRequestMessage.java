package com.nokia.em.bts.rp.master.message;

/**
 * Replacement of the framework's request that the BTS parse the file it was sent.
 */
public class ParseRequestMessage extends BtsMessage {

	public ParseRequestMessage(int id) {
		super(id);
	}
}
