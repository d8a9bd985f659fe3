/*
 * Carries a reset request with a session flag and a destination type, both fixed at construction.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Resets the BTS.
 */
public class ResetRequest extends BtsMessage {

	private final Boolean sessionId;
	private final BtsMessage.DestinationType target;

	public ResetRequest(int id, Boolean sessionId) {
		// Defaults the destination to DestinationType.BTS; sessionId is a Boolean and may be null.
		this(id, sessionId, BtsMessage.DestinationType.BTS);
	}

	public ResetRequest(int id, Boolean sessionId, BtsMessage.DestinationType target) {
		super(id);
		this.sessionId = sessionId;
		this.target = target;
	}
}
