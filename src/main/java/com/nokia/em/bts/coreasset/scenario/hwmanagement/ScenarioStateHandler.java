package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * Receives the progress of a {@link HwAvailabilityScenario}.
 */
public interface ScenarioStateHandler {

	enum HandlerState {
		TIMEOUT, UNKNOWN
	}

	void requestSent();

	void requestFailed();

	void waitingForStatus();

	void statusReceived(AbstractSettings status);

	void error(HandlerState state);
}
