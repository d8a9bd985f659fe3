package com.nokia.em.bts.coreasset.scenario.btstests;

import java.io.File;

/**
 * Receives the progress and the results of a BTS test scenario: of a {@link BtsScenario} or a
 * {@link ScenarioTask.Monitor} (started, status, progress, result, result file, state), or of a
 * {@link BtsScenarioTask} or a {@link BtsTestScenario2} (the states of a numbered test).
 */
public interface ScenarioListener {

	void started();

	void reportStatus(int status);

	void updateProgress(int progress);

	void resultReceived(String result);

	void resultReceived(File file);

	void stateChanged(int state);

	/** A state of the named test of a number: its start or its failure to start. */
	void notifyState(String name, int number, int state);

	/** A state of the running test of a number. */
	void notifyState(int number, int state);
}
