package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A command to the BTS, given as its text.
 */
public class CommandMessage extends BtsMessage {

	private final String command;
	private final DestinationType type;

	public CommandMessage(int id, String command, DestinationType type) {
		super(id);
		this.command = command;
		this.type = type;
	}
}
