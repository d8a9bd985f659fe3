package com.nokia.em.bts.coreasset.scenario.btstests;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.nokia.em.bts.coreasset.message.ConnectionInfoResponse;
import com.nokia.em.bts.coreasset.message.ScenarioCompleteMessage;
import com.nokia.em.bts.coreasset.scenario.btstests.TestController.TestState;

/**
 * The progress of the BTS test run, kept for its report: its state, test level, the connection
 * infos and the completion the BTS reported.
 */
public final class StateReporter {

	private static final StateReporter instance = new StateReporter();

	/** The states that end each phase of the run: initializing, resetting, testing. */
	private static final TestState[] PHASE_ENDS = { TestState.INITIALIZING_COMPLETED, TestState.RESETTING_COMPLETED,
			TestState.TESTING_COMPLETED };

	private volatile TestState state = TestState.NOT_STARTED;
	private volatile String testLevel;
	private volatile ScenarioCompleteMessage scenarioComplete;
	private final List<ConnectionInfoResponse> connectionInfos = new CopyOnWriteArrayList<ConnectionInfoResponse>();

	private StateReporter() {
	}

	public static StateReporter getInstance() {
		return instance;
	}

	public void setState(TestState state) {
		this.state = state;
	}

	public TestState getState() {
		return state;
	}

	public void setTestLevel(String testLevel) {
		this.testLevel = testLevel;
	}

	public String getTestLevel() {
		return testLevel;
	}

	public void reportConnectionInfo(ConnectionInfoResponse info) {
		connectionInfos.add(info);
	}

	public Collection<ConnectionInfoResponse> getConnectionInfos() {
		return connectionInfos;
	}

	public void reportScenarioComplete(ScenarioCompleteMessage complete) {
		scenarioComplete = complete;
	}

	public ScenarioCompleteMessage getScenarioComplete() {
		return scenarioComplete;
	}

	/** The share of the run's phases the state has passed, in per cent. */
	public int getPercentage() {
		int passed = 0;
		for (TestState end : PHASE_ENDS) {
			if (state.compareTo(end) >= 0) {
				passed++;
			}
		}
		return passed * 100 / PHASE_ENDS.length;
	}
}
