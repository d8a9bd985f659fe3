package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * Receives the progress of a {@link HwResetScenario}.
 */
public interface ScenarioCallback {

	enum CallbackResult {
		TIMEOUT, UNKNOWN
	}

	void onRequestSent();

	void onAccepted();

	void onRejected();

	void onCompleted();

	void onFailed(CallbackResult result);
}
