package com.nokia.em.bts.coreasset.scenario.btstests;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends the wait for the result of a {@link BtsScenario}.
 */
class WaitTimeoutListener implements ActionListener {
	final BtsScenario owner;

	WaitTimeoutListener(BtsScenario owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.owner.finish();
	}
}
