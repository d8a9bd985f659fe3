package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.util.List;

/**
 * Receives the result of a {@link TechLogScenario}; the application implements it.
 */
public interface Reporter {

	void reportStatus(int status);

	void reportError(int code);

	void reportFiles(List<TechLogData> files);

	void reportNonDefaultFiles(List<TechLogData> files);

	void reportNonDefaultAlternateFiles(List<TechLogData> files);
}
