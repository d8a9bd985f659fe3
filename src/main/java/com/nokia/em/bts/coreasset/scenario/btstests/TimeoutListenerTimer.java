package com.nokia.em.bts.coreasset.scenario.btstests;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Gives up waiting for the result of a {@link BtsScenarioTask}: its state becomes unknown (-1).
 */
class TimeoutListenerTimer implements ActionListener {
	final BtsScenarioTask owner;

	TimeoutListenerTimer(BtsScenarioTask owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.owner.awaitingResult = false;
		this.owner.listener.notifyState(this.owner.number, -1);
	}
}
