package com.nokia.em.bts.coreasset.scenario.btstests;

import java.io.File;

/**
 * Receives the course of a {@link BtsTestScenario}: its start, its status, its result file.
 */
public interface Callback {

	void scenarioStarted();

	void setStatus(int status);

	void fileReady(File file);
}
