package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS set its test level.
 */
public class SetTestLevelRequest extends BtsMessage {

	private final String testLevel;

	public SetTestLevelRequest(int id, String testLevel) {
		super(id);
		this.testLevel = testLevel;
	}
}
