package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * Receives the progress of a {@link HwConfigScenario}.
 */
public interface HwConfigHandler {

	void onAccepted(int type, String name);

	void onCompleted(int type, String name);

	void onFailed(int type, String name, int code);
}
