package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * Receives the result of a scenario run on the BTS.
 */
public interface TestResultListener {

	/**
	 * @param code
	 *            the error code of the BTS, or the scenario's own result code
	 */
	void onResult(int code);

	void onSuccess();
}
