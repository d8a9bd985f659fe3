package com.nokia.em.bts.coreasset.scenario.cabinettests;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends the wait of a {@link CabinetTask} for its scenario's replies once the scenario's time is up.
 */
class ScenarioTimeoutTask implements ActionListener {
	final CabinetTask task;

	ScenarioTimeoutTask(CabinetTask task) {
		this.task = task;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.task.outer.connection.interruptScenario(this.task.outer.scenarioId);
	}
}
