/*
 * Runs SfpDataMonitorScenario against scripted replies to StartScenarioMessage3 and
 * StopScenarioMessage and puts its DataMonitorListener calls on a queue: outcomes as strings,
 * received data as the MonitoringData itself, so a test can check which node it carries. Snapshot
 * mode is a static flag on CoreAssetFactory, which the snapshot test switches off again in a
 * finally block.
 */
package com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.ack;
import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.w3c.dom.Node;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.NodeMessage;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.StartScenarioMessage3;
import com.nokia.em.bts.coreasset.message.StopScenarioMessage;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class SfpDataMonitorScenarioTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	/**
	 * Holds Object rather than String because dataReceived queues the MonitoringData object
	 * itself.
	 */
	private final BlockingQueue<Object> calls = new LinkedBlockingQueue<Object>();

	private final DataMonitorListener listener = new DataMonitorListener() {
		public void startSucceeded() { calls.add("startSucceeded"); }
		public void startFailed(int code) { calls.add("startFailed " + code); }
		public void stopSucceeded() { calls.add("stopSucceeded"); }
		public void stopFailed(int code) { calls.add("stopFailed " + code); }
		public void dataReceived(MonitoringData data) { calls.add(data); }
	};

	private Object next(long waitMs) throws InterruptedException {
		// Returns null when nothing arrives within waitMs.
		return calls.poll(waitMs, TimeUnit.MILLISECONDS);
	}

	@Test
	public void theMonitorHandsOnTheNotifiedDataAndStops() throws Exception {
		// A success ack to both start and stop leads to startSucceeded and, after cancel(),
		// stopSucceeded.
		bts.script(StartScenarioMessage3.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		bts.script(StopScenarioMessage.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		SfpDataMonitorScenario scenario = new SfpDataMonitorScenario(connection, listener);
		scenario.start();
		assertEquals("startSucceeded", next(5000));
		Node data = node("<sfp><power>3</power></sfp>");
		bts.sendNotification(new NodeMessage(0, data));
		// assertSame requires the listener to receive the very node object that was sent.
		assertSame(data, ((MonitoringData) next(5000)).getNode());
		scenario.cancel();
		assertEquals("stopSucceeded", next(5000));
	}

	@Test
	public void inSnapshotModeTheStartReports85AndSendsNothing() throws Exception {
		bts.script(StartScenarioMessage3.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		CoreAssetFactory.setSnapshotEnabled(true);
		try {
			new SfpDataMonitorScenario(connection, listener).start();
		} finally {
			// Reset in finally, so a start that throws cannot leave snapshot mode on for later
			// tests.
			CoreAssetFactory.setSnapshotEnabled(false);
		}
		assertEquals("startFailed 85", next(5000));
		// Another 500 ms with nothing queued shows no further call follows the 85.
		assertNull(next(500));
		assertTrue(bts.getRequests().isEmpty());
	}

	@Test
	public void aFailedStartOrStopIsReported() throws Exception {
		BtsStandIn.Script[] replies = { (id, request) -> new BtsMessage[] { ack(id, "<errorCode>12</errorCode>") },
				(id, request) -> new BtsMessage[] { new RejectMessage(id) },
				(id, request) -> new BtsMessage[] { new ResultCodeMessage(id, 34) } };
		// Each reply pairs with a code for both start and stop: an ack carrying errorCode 12 gives
		// 12, a reject 68, and a ResultCodeMessage in place of the ack 28.
		int[] codes = { 12, 68, 28 };
		for (int i = 0; i < replies.length; i++) {
			bts.script(StartScenarioMessage3.class, replies[i]);
			new SfpDataMonitorScenario(connection, listener, BtsMessage.DestinationType.BTS).start();
			assertEquals("startFailed " + codes[i], next(5000));
			bts.script(StopScenarioMessage.class, replies[i]);
			// The stop comes from a new scenario that was never started, yet cancel() still sends
			// the stop request, since its scripted reply is what gets reported.
			new SfpDataMonitorScenario(connection, listener).cancel();
			assertEquals("stopFailed " + codes[i], next(5000));
		}
	}
}
