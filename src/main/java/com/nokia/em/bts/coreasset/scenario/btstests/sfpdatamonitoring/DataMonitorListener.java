package com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring;

/**
 * Receives the course of an {@link SfpDataMonitorScenario} and the data it monitors.
 */
public interface DataMonitorListener {

	void startSucceeded();

	void startFailed(int code);

	void stopSucceeded();

	void stopFailed(int code);

	void dataReceived(MonitoringData data);
}
