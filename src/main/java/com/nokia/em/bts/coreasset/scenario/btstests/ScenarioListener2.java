/*
 * Callback interface through which a running scenario task reports a numbered test's start, stop,
 * results, progress and measurements, each call carrying that test number.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * Receives the measurements a running {@link BtsScenarioTask} reports.
 */
public interface ScenarioListener2 {

	void notifyStart(int number);

	void notifyStop(int number);

	/**
	 * Start and end times, ids and limits come as long, weights, thresholds and ratios as float.
	 */
	void notifyResult(int number, int value, float threshold, float ratio, boolean enabled, long startTime,
			long endTime, long baseId, long offset, long limit);

	void notifyProgress(int number, float threshold, float weight, boolean flagged, long startTime, long endTime,
			int channel, int slot);

	/**
	 * Measurement events are told apart by a label besides the number.
	 */
	void notifyMeasurement(String label, int number, float scale, long offset, long length, long startTime,
			long endTime);

	void notifyMeasurementDetail(String label, int number, float weight, float threshold, long count, long limit,
			long interval, long timeout);
}
