package com.nokia.em.bts.coreasset.scenario.btstests;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancels a {@link BtsScenarioTask} once its delay has passed.
 */
class TimeoutListenerWait implements ActionListener {
	final BtsScenarioTask owner;

	TimeoutListenerWait(BtsScenarioTask owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.owner.cancel();
	}
}
