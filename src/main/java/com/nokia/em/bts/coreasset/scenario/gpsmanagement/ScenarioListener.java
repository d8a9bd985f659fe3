package com.nokia.em.bts.coreasset.scenario.gpsmanagement;

/**
 * Receives the result of a GPS scenario.
 */
public interface ScenarioListener {

	void onSuccess();

	/**
	 * @param code
	 *            the error code of the BTS, or the scenario's own failure code
	 */
	void onFailure(int code);
}
