package com.nokia.em.bts.coreasset.scenario.cabinettests;

import java.util.List;

/**
 * Receives the course of a {@link CabinetScenario}.
 */
public interface ScenarioListener {

	/** The scenario could not run: a result code of the BTS, or the scenario's own code. */
	void onStatus(int status);

	/** The scenario started at the timestamp, with the entries of its file. */
	void onStart(long timestamp, List<CabinetEntry> entries);

	void onEntry(CabinetEntry entry);

	void onResultCode(int code);

	void onComplete(long duration);

	void onAbort(int code);
}
