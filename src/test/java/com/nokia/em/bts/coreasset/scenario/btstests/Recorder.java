/*
 * Implements every listener, reporter and controller interface the scenario classes call, turning
 * each call into one string on a blocking queue that a test reads back with next(). Scenario
 * threads add calls while the test thread waits in a timed poll, and the LinkedBlockingQueue lets
 * both sides run at once. assertState polls the StateReporter singleton, and statusDone builds a
 * StatusCodeMessage reply for scripts.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.nokia.em.bts.coreasset.message.StatusCodeMessage;

/** Records each call of the BTS tests' listeners and controller, as "name arguments", in order. */
public class Recorder implements ScenarioListener, ScenarioListener2, Callback, ScenarioReporter, TestController {

	/**
	 * Unbounded, so add never blocks and a listener call never holds up the scenario thread that
	 * makes it.
	 */
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	/** The next call; null after 5 s without one. */
	public String next() throws InterruptedException {
		return next(5000);
	}

	public String next(long waitMs) throws InterruptedException {
		// Returns null when no call arrives within waitMs; with 0 it only takes a call already
		// queued.
		return calls.poll(waitMs, TimeUnit.MILLISECONDS);
	}

	private void add(String name, Object... args) {
		// Joins the name and each argument with single spaces, so add("notifyState", 5, 15)
		// records "notifyState 5 15"; a null argument prints as "null".
		StringBuilder call = new StringBuilder(name);
		for (Object arg : args) {
			// A File is reduced to its name, so a file from a temporary folder is recorded as, for
			// example, "fileReady cell.log".
			call.append(' ').append(arg instanceof File ? ((File) arg).getName() : arg);
		}
		calls.add(call.toString());
	}

	/** Asserts the run's state, which is set just after the controller hears of it. */
	public static void assertState(TestState state) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about 5 s, before the assertion, so a state that never
		// comes fails with both values shown.
		for (int i = 0; i < 500 && StateReporter.getInstance().getState() != state; i++) {
			Thread.sleep(10);
		}
		assertEquals(state, StateReporter.getInstance().getState());
	}

	/**
	 * A StatusCodeMessage of 36. Its element name and value are hidden strings, that is "", so the
	 * reply holds an element of that name and text.
	 */
	public static StatusCodeMessage statusDone(int id) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// Turning strict error checking off lets createElement skip the name checks it would
		// otherwise make.
		document.setStrictErrorChecking(false);
		Element reply = document.createElement("reply");
		document.appendChild(reply);
		// appendChild returns the node it added, so the text node goes inside the new element, not
		// beside it under reply.
		reply.appendChild(document.createElement("")).appendChild(document.createTextNode(""));
		return new StatusCodeMessage(id, reply);
	}

	public void started() { add("started"); }
	public void reportStatus(int status) { add("reportStatus", status); }
	public void updateProgress(int progress) { add("updateProgress", progress); }
	public void resultReceived(String result) { add("resultReceived", result); }
	public void resultReceived(File file) { add("resultReceived", file); }
	public void stateChanged(int state) { add("stateChanged", state); }
	/**
	 * The two notifyState overloads differ only in argument count, giving "notifyState t 5 1" from
	 * one and "notifyState 5 15" from the other.
	 */
	public void notifyState(String name, int number, int state) { add("notifyState", name, number, state); }
	public void notifyState(int number, int state) { add("notifyState", number, state); }

	public void notifyStart(int number) { add("notifyStart", number); }
	public void notifyStop(int number) { add("notifyStop", number); }
	public void notifyResult(int number, int value, float threshold, float ratio, boolean enabled, long startTime,
			long endTime, long baseId, long offset, long limit) {
		add("notifyResult", number, value, threshold, ratio, enabled, startTime, endTime, baseId, offset, limit);
	}
	public void notifyProgress(int number, float threshold, float weight, boolean flagged, long startTime,
			long endTime, int channel, int slot) {
		add("notifyProgress", number, threshold, weight, flagged, startTime, endTime, channel, slot);
	}
	public void notifyMeasurement(String label, int number, float scale, long offset, long length, long startTime,
			long endTime) {
		add("notifyMeasurement", label, number, scale, offset, length, startTime, endTime);
	}
	public void notifyMeasurementDetail(String label, int number, float weight, float threshold, long count,
			long limit, long interval, long timeout) {
		add("notifyMeasurementDetail", label, number, weight, threshold, count, limit, interval, timeout);
	}

	public void scenarioStarted() { add("scenarioStarted"); }
	public void setStatus(int status) { add("setStatus", status); }
	public void fileReady(File file) { add("fileReady", file); }

	public void complete() { add("complete"); }
	public void reportError(int code) { add("reportError", code); }
	public void reportFailure(int code) { add("reportFailure", code); }

	/**
	 * These controller calls record the sequence TestingScenarioTest reads, such as resetCompleted
	 * followed by testingStarted.
	 */
	public void initializationStarted() { add("initializationStarted"); }
	public void initializationCompleted() { add("initializationCompleted"); }
	public void initializationFailed(int code) { add("initializationFailed", code); }
	public void resettingStarted() { add("resettingStarted"); }
	public void resettingFailed(int code) { add("resettingFailed", code); }
	public void resetCompleted() { add("resetCompleted"); }
	public void testingStarted() { add("testingStarted"); }
	public void testingStopped() { add("testingStopped"); }
	public void testingCompleted() { add("testingCompleted"); }
	public void testCaseFailed(int code) { add("testCaseFailed", code); }
	public void updateConnectionState(int connectionId, int connectionState) {
		add("updateConnectionState", connectionId, connectionState);
	}
	public void scenarioCompleted(int resultCode) { add("scenarioCompleted", resultCode); }
	public void savingStarted() { add("savingStarted"); }
	public void addConnectionInfo(String name, String value) { add("addConnectionInfo", name, value); }
	public void setScenarioResult(String result) { add("setScenarioResult", result); }
	public void restoreProgress(String message, TestState state, int percentage) {
		// The message is bracketed so its bounds stay visible in the recorded string even when it
		// has spaces or is empty.
		add("restoreProgress", "[" + message + "]", state, percentage);
	}
}
