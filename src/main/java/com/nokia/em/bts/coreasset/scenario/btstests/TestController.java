package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * The application's follower of a BTS test run: the initialization ({@link BtsInitializationTest}),
 * the reset and the test ({@link TestingScenario}), and the saving and restoring of its progress.
 */
public interface TestController {

	/** The test levels of the BTS. */
	enum TestLevel {
		OFF;

		/** The level as the BTS names it. */
		public String getTestLevelString() {
			return "";
		}

		public int getTestLevel() {
			return 0;
		}

		/** The level's value in a tech-log request. */
		public long getParamValue() {
			return 0;
		}
	}

	/** The states of a test run, in the order of the run. */
	enum TestState {
		NOT_STARTED, INITIALIZING_STARTED, INITIALIZING_STOPPED, INITIALIZING_FAILED, INITIALIZING_COMPLETED,
		RESETTING_STARTED, RESETTING_STOPPED, RESETTING_FAILED, RESETTING_COMPLETED, TESTING_STARTED,
		TESTING_STOPPED, TESTING_FAILED, REST_OR_ATION_FAILED, TESTING_COMPLETED
	}

	void initializationStarted();

	void initializationCompleted();

	void initializationFailed(int code);

	void resettingStarted();

	void resettingFailed(int code);

	void resetCompleted();

	void testingStarted();

	void testingStopped();

	void testingCompleted();

	void testCaseFailed(int code);

	void updateConnectionState(int connectionId, int connectionState);

	void scenarioCompleted(int resultCode);

	void reportError(int code);

	void savingStarted();

	void addConnectionInfo(String name, String value);

	void setScenarioResult(String result);

	/** Restores the progress of a run from a snapshot. */
	void restoreProgress(String message, TestState state, int percentage);
}
