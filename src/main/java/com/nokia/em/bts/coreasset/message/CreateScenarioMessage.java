package com.nokia.em.bts.coreasset.message;

import java.util.List;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Opens a scenario on the BTS, to be stopped by the given command.
 */
public class CreateScenarioMessage extends BtsMessage {

	private final String stopCmd;
	private final BtsMessage.DestinationType target;
	private final List<Integer> ids;

	public CreateScenarioMessage(int id, String stopCmd, BtsMessage.DestinationType target) {
		this(id, stopCmd, target, null);
	}

	/**
	 * @param ids
	 *            the ids the scenario covers, or null
	 */
	public CreateScenarioMessage(int id, String stopCmd, BtsMessage.DestinationType target, List<Integer> ids) {
		super(id);
		this.stopCmd = stopCmd;
		this.target = target;
		this.ids = ids;
	}
}
