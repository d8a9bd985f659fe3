/*
 * Implements every listener and handler interface the hardware scenario tests pass in, in one
 * class. Each callback becomes a text line, such as "onFailed 3 fan 5", that holds the callback
 * name and its arguments. Lines are queued so that a test thread can read them in the order the
 * scenario threads made the calls.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records each call of the hardware scenarios' callbacks as a line of text.
 */
class Recorder implements HwScenarioListener, HwHandler, StatusHandler, HwRecoveryListener, HwConfigHandler,
		ScenarioCallback, ScenarioStateHandler, ScenarioHandler, ScenarioListener {

	/**
	 * The queue is unbounded, so add never blocks a callback thread, and it keeps lines in arrival
	 * order.
	 */
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	/** The next call, or null when none comes within the wait. */
	String next(long millis) throws InterruptedException {
		// poll waits up to millis and gives null on time-out. expectNoCall relies on that null.
		return calls.poll(millis, TimeUnit.MILLISECONDS);
	}

	private void add(String call) {
		calls.add(call);
	}

	public void reportSuccess() {
		add("reportSuccess");
	}

	public void reportFailure(int code) {
		add("reportFailure " + code);
	}

	public void onSuccess() {
		add("onSuccess");
	}

	public void onResult(int code) {
		add("onResult " + code);
	}

	public void onError(int code) {
		add("onError " + code);
	}

	public void onStart() {
		add("onStart");
	}

	public void onFailure(int code) {
		add("onFailure " + code);
	}

	public void onAccepted(int type, String name) {
		add("onAccepted " + type + " " + name);
	}

	public void onCompleted(int type, String name) {
		add("onCompleted " + type + " " + name);
	}

	public void onFailed(int type, String name, int code) {
		add("onFailed " + type + " " + name + " " + code);
	}

	public void onRequestSent() {
		add("onRequestSent");
	}

	public void onAccepted() {
		add("onAccepted");
	}

	public void onRejected() {
		add("onRejected");
	}

	public void onCompleted() {
		add("onCompleted");
	}

	/**
	 * This overload prints the result's toString, TIMEOUT or UNKNOWN in the tests. The numeric
	 * overload above prints type, name and code.
	 */
	public void onFailed(CallbackResult result) {
		add("onFailed " + result);
	}

	public void requestSent() {
		add("requestSent");
	}

	public void requestFailed() {
		add("requestFailed");
	}

	public void waitingForStatus() {
		add("waitingForStatus");
	}

	/**
	 * status is printed by its toString, and the availability test expects AlreadyInModel here.
	 */
	public void statusReceived(AbstractSettings status) {
		add("statusReceived " + status);
	}

	public void error(HandlerState state) {
		add("error " + state);
	}

	public void configurationSucceeded(int btsId) {
		add("configurationSucceeded " + btsId);
	}

	public void configurationFailed(int btsId, int code) {
		add("configurationFailed " + btsId + " " + code);
	}

	public void activationSucceeded(int btsId) {
		add("activationSucceeded " + btsId);
	}

	public void activationFailed(int btsId, int code) {
		add("activationFailed " + btsId + " " + code);
	}
}
