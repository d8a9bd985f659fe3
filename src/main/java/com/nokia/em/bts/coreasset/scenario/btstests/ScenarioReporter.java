package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * Receives the course of a reset run by a {@link ScenarioRunner}.
 */
public interface ScenarioReporter {

	void reportStatus(int status);

	void complete();

	/** The reset failed with this code of the BTS or of the runner. */
	void reportError(int code);

	/** The reset could not be run: rejected, unexpected reply, or another status. */
	void reportFailure(int code);
}
