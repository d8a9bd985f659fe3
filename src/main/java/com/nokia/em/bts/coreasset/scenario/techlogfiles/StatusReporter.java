package com.nokia.em.bts.coreasset.scenario.techlogfiles;

/**
 * Follows the status of a {@link TechLogScenario3}; the application implements it.
 */
public interface StatusReporter {

	void setStatus(int status);

	void updateStatus(int status);
}
