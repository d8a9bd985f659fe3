package com.nokia.em.bts.coreasset.configuration;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.ack;
import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.BtsRequest;
import com.nokia.em.bts.coreasset.message.BuildFlags;
import com.nokia.em.bts.coreasset.message.ScenarioMessage;
import com.nokia.em.bts.coreasset.message.UnitRequestMessage;
import com.nokia.em.bts.rp.master.MasterServices;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class ConfigurationTasksTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	/**
	 * The cast gives the tests the implementation type, on which requestUnit is called directly.
	 */
	private final BTSConfigurationManagerImpl manager = (BTSConfigurationManagerImpl) CoreAssetFactory
			.createConfigurationManager(connection, null);
	private final CoreAssetConfiguration configuration = new CoreAssetConfiguration(manager, 4, -1, -1, -1, "c", -1, -1);
	private final CoreAssetSettings unit = new CoreAssetSettings(manager, 7, -1, -1, "u", -1, -1, -1);
	private final Recorder recorder = new Recorder();

	@After
	public void snapshotOff() {
		MasterServices.setSnapshotEnabled(false);
	}

	/**
	 * Scripts the reply for one request class. A null status sends only the ack with the given XML
	 * body; otherwise the ack is followed by a BuildFlags whose node holds the status, so 36
	 * becomes <r><status>36</status></r>.
	 */
	private void answer(Class<? extends BtsMessage> request, String ack, Integer status) {
		bts.script(request, (id, message) -> status == null ? new BtsMessage[] { ack(id, ack) }
				: new BtsMessage[] { ack(id, ack), new BuildFlags(id, node("<r><status>" + status + "</status></r>")) });
	}

	@Test
	public void startIsAcceptedThenSucceeds() throws Exception {
		// Ack success and then status 36 give onAccepted followed by onSuccess; status 37, further
		// down, gives onAccepted and then onError(37).
		answer(BtsRequest.class, "<success>true</success>", 36);
		configuration.startTask(recorder, 49);
		recorder.expect("accepted", "success");
		assertTrue(bts.getRequests().get(0) instanceof BtsRequest);
	}

	@Test
	public void stopIsAcceptedThenSucceedsOrFails() throws Exception {
		answer(BtsRequest.class, "<success>true</success>", 36);
		configuration.stopTask(recorder, 63);
		recorder.expect("accepted", "success");

		answer(BtsRequest.class, "<success>true</success>", 37);
		configuration.stopTask(recorder, 50);
		recorder.expect("accepted", "error 37");

		// An ack error code with no status message ends the task with onRejected carrying the
		// ack's code, and no onAccepted comes first.
		answer(BtsRequest.class, "<errorCode>68</errorCode>", null);
		configuration.stopTask(recorder, 50);
		recorder.expect("rejected 68");
	}

	@Test
	public void startFailures() throws Exception {
		answer(BtsRequest.class, "<errorCode>68</errorCode>", null);
		configuration.startTask(recorder, 50);
		recorder.expect("rejected 68");

		answer(BtsRequest.class, "<success>true</success>", 37);
		configuration.startTask(recorder, 63);
		recorder.expect("accepted", "error 37");

		// A RejectMessage skips onAccepted and reports error 28.
		bts.script(BtsRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		configuration.startTask(recorder, 49);
		recorder.expect("error 28");

		// Task 12 ends in error 30 while the reject script is still in place, so the outcome here
		// differs from the rejection result.
		configuration.startTask(recorder, 12);
		recorder.expect("error 30");

		bts.script(BtsRequest.class, (id, request) -> new BtsMessage[0]);
		configuration.startTask(recorder, 49);
		recorder.expect("error 87");

		// With snapshots on, the same start call reports 85; the flag stays set until snapshotOff
		// runs after the test.
		MasterServices.setSnapshotEnabled(true);
		configuration.startTask(recorder, 49);
		recorder.expect("error 85");
	}

	@Test
	public void readIsAcknowledgedThenSucceedsAndRefreshesTheState() throws Exception {
		answer(ScenarioMessage.class, "<success>true</success>", 36);
		unit.addObserver(recorder);
		unit.read(recorder);
		// A read also refreshes the observed unit, so the change event falls between acceptance
		// and success.
		recorder.expect("accepted", "changed", "success");
	}

	@Test
	public void writeIsAcknowledgedThenSucceeds() throws Exception {
		answer(ScenarioMessage.class, "<success>true</success>", 36);
		unit.write(recorder);
		recorder.expect("accepted", "success");
		assertTrue(bts.getRequests().get(0) instanceof ScenarioMessage);
	}

	@Test
	public void readAndWriteFailures() throws Exception {
		answer(ScenarioMessage.class, "<errorCode>68</errorCode>", null);
		unit.read(recorder);
		recorder.expect("rejected 68");

		answer(ScenarioMessage.class, "<success>true</success>", 37);
		unit.write(recorder);
		recorder.expect("accepted", "error 37");

		bts.script(ScenarioMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		unit.write(recorder);
		recorder.expect("error 28");

		bts.script(ScenarioMessage.class, (id, request) -> new BtsMessage[0]);
		unit.read(recorder);
		recorder.expect("error 87");

		MasterServices.setSnapshotEnabled(true);
		unit.read(recorder);
		recorder.expect("error 85");
	}

	@Test
	public void unitRequestCommitsTheUnitAndTellsItsObservers() throws Exception {
		// Registering the unit with the site lets requestUnit(7) find the unit that was built with
		// 7.
		Environment.getSite().add(unit);
		unit.addObserver(recorder);
		answer(UnitRequestMessage.class, "<success>true</success>", null);
		// No callback is passed, so both committed and success reach the recorder as the unit's
		// observer.
		manager.requestUnit(7);
		recorder.expect("committed", "success");
	}

	@Test
	public void unitRequestFailures() throws Exception {
		Environment.getSite().add(unit);
		unit.addObserver(recorder);
		answer(UnitRequestMessage.class, "<errorCode>37</errorCode>", null);
		manager.requestUnit(7);
		recorder.expect("failure 37");

		bts.script(UnitRequestMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		manager.requestUnit(7);
		recorder.expect("failure 28");

		// Unit requests report through onFailure rather than onError, with the same codes as the
		// other tasks: 37 from the ack, 28 on rejection and 85 with snapshots on.
		MasterServices.setSnapshotEnabled(true);
		manager.requestUnit(7);
		recorder.expect("failure 85");
	}

	/** Records each call of a callback or an observer, in order. */
	static class Recorder implements Callback, ConfigurationListener {

		private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		/**
		 * Polls once per expected string, up to 5 s each and in order; a missing call yields null
		 * and fails, while extra calls left in the queue go unchecked.
		 */
		void expect(String... expected) throws InterruptedException {
			for (String call : expected) {
				assertEquals(call, calls.poll(5, TimeUnit.SECONDS));
			}
		}

		public void onAccepted() { calls.add("accepted"); }
		public void onRejected(int code) { calls.add("rejected " + code); }
		public void onError(int code) { calls.add("error " + code); }
		public void onSuccess() { calls.add("success"); }
		public void onFailure(int code) { calls.add("failure " + code); }
		public void configurationChanged(Configurable source) { calls.add("changed"); }
		public void configurationCommitted() { calls.add("committed"); }
		public void rangeRemoved(int index0, int index1) { calls.add("rangeRemoved " + index0 + " " + index1); }
		public void rangeChanged(int index0, int index1) { calls.add("rangeChanged " + index0 + " " + index1); }
	}
}
