package com.nokia.em.bts.coreasset.scenario.antennamanagement.vswr.monitoring;

/**
 * Receives the lifecycle and the measured values of a VSWR monitoring.
 */
public interface StatusListener {

	void onStarted();

	void onStartFailed(int code);

	void onStatus(float value);

	void onStopped();

	void onStopFailed(int code);

	void onNoResponse();
}
