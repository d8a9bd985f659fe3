package com.nokia.em.bts.rp.master.message;

/**
 * Replacement of the framework's plain message.
 */
public class Message extends BtsMessage {

	public Message(int id) {
		super(id);
	}
}
