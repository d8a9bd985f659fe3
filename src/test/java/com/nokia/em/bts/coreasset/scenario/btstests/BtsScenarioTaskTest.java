/*
 * Tests BtsScenarioTask, which starts a BTS scenario and reports its results and measurements to a
 * Recorder passed as both listener arguments; after a cancel, the requests sent are checked. The
 * connection is subclassed so that each receive releases a semaphore permit, which lets a test
 * wait until the task's receive loop has taken a given number of turns. With patient set, each
 * receive is also passed a wait of 30000.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import org.junit.Test;

import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.CoreAssetMessage3;
import com.nokia.em.bts.coreasset.message.CoreAssetXmlMessage;
import com.nokia.em.bts.coreasset.message.ReleaseRequest;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class BtsScenarioTaskTest {

	/** Set, the connection waits longer than the stand-in's own default, so that a cancel never comes too late. */
	private volatile boolean patient;
	/** A permit each time a test's receive loop waits for the BTS. */
	private final Semaphore receives = new Semaphore(0);
	/**
	 * Every receive, with or without patience, releases one permit before it waits.
	 */
	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false) {
		@Override
		public BtsMessage receiveFromBTS(int scenarioId) {
			receives.release();
			// The two-argument call is passed 30000; otherwise the superclass's default wait
			// applies.
			return patient ? receiveFromBTS(scenarioId, 30000) : super.receiveFromBTS(scenarioId);
		}
	};
	private final BtsStandIn bts = connection.getBts();
	private final Recorder listener = new Recorder();

	private BtsScenarioTask task(int number) {
		// The number appears in every recorded call; all the other arguments are the same for
		// every task.
		return new BtsScenarioTask(connection, listener, listener, number, 1, 0, 10L, 0);
	}

	private static ScenarioResultMessage started(int id, int code) throws Exception {
		// theStartAndTheEndOfATestAreReported expects result codes 34, 58 and 107 to give states
		// 1, 10 and 17.
		return new ScenarioResultMessage(id, node("<r><resultCode>" + code + "</resultCode></r>"));
	}

	@Test
	public void aRunningTestReportsItsMeasurementsAndACancelAsksForItsResult() throws Exception {
		patient = true;
		// The start gets three replies: result 34 and two measurements that differ only in their
		// fifth argument.
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34),
				new CoreAssetXmlMessage(id, 0.5f, 0.25f, true, false, 1, 2, 3, 4, 5),
				new CoreAssetXmlMessage(id, 0.5f, 0.25f, true, true, 1, 2, 3, 4, 5) });
		bts.script(ReleaseRequest.class, (id, request) -> new BtsMessage[] { new CoreAssetMessage3(id, node("<r/>")) });
		bts.script(ControlRequest.class, (id, request) -> new BtsMessage[] { new ResultCodeMessage(id, 34) });
		BtsScenarioTask task = task(7);
		task.start();
		// The first notifyState record has two blanks after the name and the later one has a
		// single blank; the expected text keeps both forms as they are.
		assertEquals("notifyState  7 1", listener.next());
		assertEquals("notifyStart 7", listener.next());
		assertEquals("notifyResult 7 -1 0.5 0.25 true 1 2 3 4 5", listener.next());
		receives.acquire(3); // the loop has handled both messages: the cancel's result is asked after the measurement
		task.cancel();
		assertEquals("notifyMeasurement null 7 -1.0 -1 -1 -1 -1", listener.next());
		assertEquals("notifyState 7 1", listener.next());
		List<String> sent = bts.getRequests().stream().map(r -> r.getClass().getSimpleName()).collect(Collectors.toList());
		// Exactly these three requests must be sent, in this order: start, release, control.
		assertEquals(List.of("ScenarioStartMessage3", "ReleaseRequest", "ControlRequest"), sent);
	}

	@Test
	public void aDisabledTestHearsItsResultWhenTheBtsAnswersTheControlRequestAtOnce() throws Exception {
		patient = true;
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34) });
		bts.script(ControlRequest.class, (id, request) -> new BtsMessage[] { new ResultCodeMessage(id, 39) });
		// each run its own number: the last run's entry may still be registered
		for (int number = 20; number < 30; number++) {
			BtsScenarioTask task = task(number);
			// The task is disabled before start; the cancel is expected to give state 2 from the
			// control reply of 39.
			task.setEnabled(false);
			task.start();
			assertEquals("notifyState  " + number + " 1", listener.next());
			task.cancel();
			assertEquals("notifyState " + number + " 2", listener.next());
		}
	}

	@Test
	public void theStartAndTheEndOfATestAreReported() throws Exception {
		// patient is not set here, so the connection's default receive wait applies.
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34) });
		task(8).start();
		assertEquals("notifyState  8 1", listener.next());
		// the BTS falls silent: the test has ended
		assertEquals("notifyState 8 1", listener.next());
		BtsStandIn.Script[] replies = { (id, request) -> new BtsMessage[] { started(id, 58) },
				(id, request) -> new BtsMessage[] { started(id, 107) },
				(id, request) -> new BtsMessage[] { new RejectMessage(id) },
				(id, request) -> new BtsMessage[] { new ResultCodeMessage(id, 34) } };
		// Paired with replies by index: result 58 gives 10, 107 gives 17, a rejection gives 68,
		// and a bare ResultCodeMessage in place of the start result gives 28.
		int[] states = { 10, 17, 68, 28 };
		for (int i = 0; i < replies.length; i++) {
			bts.script(ScenarioStartMessage3.class, replies[i]);
			task(8).start();
			assertEquals("notifyState  8 " + states[i], listener.next());
		}
		// After the runs end, no entry for number 8 is left in the registry.
		assertTrue(BtsTestRegistry.getInstance().find(8, "") == null);
	}
}
