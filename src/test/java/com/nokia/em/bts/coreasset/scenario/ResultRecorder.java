/*
 * Implements the listener interfaces of several scenarios at once, so one object can be handed to
 * any of them. Each callback puts one record on a single unbounded queue, and tests drain that
 * queue in order with next. The int callbacks are recorded as the method name, a blank and the
 * code. notifySuccess queues the BackhaulConfig object itself, so a test can compare it with
 * equals. The static node and ack methods build reply messages from XML text.
 */
package com.nokia.em.bts.coreasset.scenario;

import java.io.ByteArrayInputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.BackhaulConfig;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.ScenarioCallback;
import com.nokia.em.bts.coreasset.scenario.btstests.TestResultListener;
import com.nokia.em.bts.coreasset.scenario.gpsmanagement.ScenarioListener;
import com.nokia.em.bts.coreasset.scenario.setrnd.RndListener;
import com.nokia.em.bts.rp.master.message.ErrorMessage;

/** Records each call of a scenario's listener, as "name argument", in order; builds replies. */
public class ResultRecorder implements ScenarioListener, TestResultListener, RndListener, ScenarioCallback {

	/**
	 * Typed Object because it holds both Strings and BackhaulConfig objects; the blocking queue
	 * lets callbacks be added from any thread while the test waits in poll.
	 */
	private final BlockingQueue<Object> calls = new LinkedBlockingQueue<Object>();

	/** The next call; null after the wait without one. */
	public Object next(long waitMs) throws InterruptedException {
		// poll returns null when the time runs out, so a missing call shows up as an assertEquals
		// mismatch against null instead of a hang.
		return calls.poll(waitMs, TimeUnit.MILLISECONDS);
	}

	public Object next() throws InterruptedException {
		// The default wait of 5000 ms is used by most tests.
		return next(5000);
	}

	public static Node node(String xml) throws Exception {
		// Parses the text as UTF-8 and returns the root element; malformed XML makes parse throw,
		// and the exception passes through to the test.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	/** An acknowledgement of the BTS with the given child elements. */
	public static ErrorMessage ack(int id, String body) throws Exception {
		// Wraps the body in an ack root element, so the body may hold several sibling elements,
		// e.g. "<success>false</success><errorCode>37</errorCode>".
		return new ErrorMessage(id, node("<ack>" + body + "</ack>"));
	}

	public void onSuccess() { calls.add("onSuccess"); }
	public void onFailure(int code) { calls.add("onFailure " + code); }
	public void onResult(int code) { calls.add("onResult " + code); }
	public void reportStatus(int code) { calls.add("reportStatus " + code); }
	public void notifyFailure(int code) { calls.add("notifyFailure " + code); }
	public void notifySuccess(BackhaulConfig config) { calls.add(config); }
}
