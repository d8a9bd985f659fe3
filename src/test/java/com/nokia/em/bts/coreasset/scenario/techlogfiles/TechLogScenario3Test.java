/*
 * Runs TechLogScenario3 against a scripted BtsStandIn and records each setStatus and updateStatus
 * call as text in a blocking queue. One test follows an acknowledged scenario through its progress
 * until cancel. The other checks the status pair reported for an error ack, a reject, an
 * unexpected first reply and snapshot mode.
 */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CreateScenarioRequest;
import com.nokia.em.bts.coreasset.message.ProgressMessage;
import com.nokia.em.bts.coreasset.message.ScenarioAckMessage;
import com.nokia.em.bts.coreasset.message.StopScenarioRequest;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class TechLogScenario3Test {

	/** The ids of the scenarios deleted: a scenario's task has ended. */
	private final BlockingQueue<Integer> deleted = new LinkedBlockingQueue<Integer>();
	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false) {
		@Override
		public void deleteScenario(int scenarioId) {
			super.deleteScenario(scenarioId);
			deleted.add(scenarioId);
		}
	};
	private final BtsStandIn bts = connection.getBts();
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
	private final StatusReporter reporter = new StatusReporter() {
		public void setStatus(int status) {
			calls.add("set " + status);
		}

		public void updateStatus(int status) {
			calls.add("update " + status);
		}
	};

	private String next() throws InterruptedException {
		return calls.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void progressIsFollowedUntilCancelled() throws Exception {
		// The create request is answered with two messages queued in order: an ack with status 34
		// and currentStatus 36, then a progress of 50.
		bts.script(CreateScenarioRequest.class, (id, request) -> new BtsMessage[] {
				new ScenarioAckMessage(id, node("<ack><status>34</status><currentStatus>36</currentStatus></ack>")),
				new ProgressMessage(id, node("<progress><status>50</status></progress>")) });
		bts.script(StopScenarioRequest.class, (id, request) -> new BtsMessage[] {
				new ErrorMessage(id, node("<ack><success>true</success></ack>")) });
		TechLogScenario3 scenario = new TechLogScenario3(connection, reporter);
		scenario.start();

		// The ack yields set 34 then update 36, and the progress adds update 50, in that order.
		assertEquals("set 34", next());
		assertEquals("update 36", next());
		assertEquals("update 50", next());
		scenario.cancel();
		// The deletion recorded by the overridden deleteScenario shows that the cancelled scenario
		// has ended.
		assertNotNull(deleted.poll(5, TimeUnit.SECONDS));
		assertEquals(StopScenarioRequest.class, bts.getRequests().get(1).getClass());
	}

	@Test
	public void errorRejectOtherReplyAndSnapshotMode() throws Exception {
		// Each failing start reports its code twice, first through setStatus and then through
		// updateStatus.
		bts.script(CreateScenarioRequest.class, (id, request) -> new BtsMessage[] {
				new ErrorMessage(id, node("<ack><errorCode>37</errorCode></ack>")) });
		new TechLogScenario3(connection, reporter).start();
		assertEquals("set 37", next());
		assertEquals("update 37", next());

		bts.script(CreateScenarioRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		new TechLogScenario3(connection, reporter).start();
		assertEquals("set 68", next());
		assertEquals("update 68", next());

		// A progress message as the first reply, with no ack before it, ends with 28.
		bts.script(CreateScenarioRequest.class, (id, request) -> new BtsMessage[] { new ProgressMessage(id, node("<p/>")) });
		new TechLogScenario3(connection, reporter).start();
		assertEquals("set 28", next());
		assertEquals("update 28", next());

		// Snapshot mode is static shared state, so finally turns it off for later tests; in it the
		// scenario reports 85.
		CoreAssetFactory.setSnapshotEnabled(true);
		try {
			new TechLogScenario3(connection, reporter).start();
			assertEquals("set 85", next());
			assertEquals("update 85", next());
		} finally {
			CoreAssetFactory.setSnapshotEnabled(false);
		}
	}
}
