/*
 * Tests the antenna scenarios (calibration, reset, parameter setting, setting query and VSWR
 * monitoring) against the connection's scripted BTS. One private Recorder implements the three
 * handler interfaces and turns each callback into a short string on a queue, so each test compares
 * the expected text with recorder.next(). Most cases go through run, which scripts one reply for a
 * request class, starts the scenario and returns the first recorded call. The After method clears
 * the global snapshot flag that the last test sets.
 */
package com.nokia.em.bts.coreasset.scenario.antennamanagement;

import static com.nokia.em.bts.coreasset.scenario.Calls.ack;
import static com.nokia.em.bts.coreasset.scenario.Calls.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.nokia.em.bts.coreasset.message.AntennaAckMessage;
import com.nokia.em.bts.coreasset.message.AntennaCalibrationRequest;
import com.nokia.em.bts.coreasset.message.AntennaConfigRequest;
import com.nokia.em.bts.coreasset.message.AntennaResetRequest;
import com.nokia.em.bts.coreasset.message.AntennaSetRequest;
import com.nokia.em.bts.coreasset.message.AntennaStatusResponse;
import com.nokia.em.bts.coreasset.message.StartScenarioMessage2;
import com.nokia.em.bts.coreasset.message.StatusMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.vswr.monitoring.StatusListener;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.vswr.monitoring.VswrMonitoringScenario;
import com.nokia.em.bts.rp.master.MasterServices;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class AntennaScenariosTest {

	/**
	 * Shorthand for the destination type passed to the scenario constructors.
	 */
	private static final BtsMessage.DestinationType BTS = BtsMessage.DestinationType.BTS;
	/**
	 * The two device ids given to the VSWR monitoring scenario.
	 */
	private static final List<Integer> DEVICES = Arrays.asList(3, 4);

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Recorder recorder = new Recorder();

	@After
	public void leaveSnapshotMode() {
		MasterServices.setSnapshotEnabled(false);
	}

	private Scenario calibration() {
		// Each factory returns a new scenario on each call, so every run inside a loop starts its
		// own instance.
		return new AntennaCalibrationScenario(connection, recorder, 2, 1.5f, 90f, BTS);
	}

	private Scenario reset() {
		return new AntennaResetScenario(connection, recorder, 2, 1, 4f, BTS);
	}

	private Scenario param() {
		return new AntennaParamScenario(connection, recorder, 5, 2f, 45f, BTS);
	}

	private Scenario vswr() {
		return new VswrMonitoringScenario(connection, DEVICES, recorder, BTS);
	}

	/** Starts the scenario with the BTS answering its request of that class with the one reply. */
	private String run(Scenario scenario, Class<? extends BtsMessage> request, Reply reply) throws Exception {
		// The script is set before start, so the first request already finds it; each reply is
		// built with the id of the request it answers.
		bts.script(request, (id, message) -> new BtsMessage[] { reply.build(id) });
		scenario.start();
		// Returns only the first callback, or null if none arrives within five seconds.
		return recorder.next();
	}

	@Test
	public void aCalibrationAcknowledgedWithSuccessIsReportedAndRunsOnceAtATime() throws Exception {
		// Holds the BTS's reply back until the second start has been tried, so the first run is
		// still in progress when start is called again.
		CountDownLatch release = new CountDownLatch(1);
		bts.script(AntennaCalibrationRequest.class, (id, request) -> {
			release.await();
			return new BtsMessage[] { ack(id, "<success>true</success>") };
		});
		// This constructor takes a Byte array in place of the angle and destination arguments that
		// calibration() passes.
		Scenario scenario = new AntennaCalibrationScenario(connection, recorder, 2, 0.5f, new Byte[] { 1 });
		scenario.start();
		try {
			// A second start while the first run is still running must throw
			// IllegalStateException.
			scenario.start();
			fail("started twice");
		} catch (IllegalStateException expected) {
		}
		release.countDown();

		// After a success ack, the test expects reportAborted, not reportResult, and expects the
		// first request the BTS received to be the calibration request.
		assertEquals("aborted", recorder.next());
		assertTrue(bts.getRequests().get(0) instanceof AntennaCalibrationRequest);
	}

	@Test
	public void aCalibrationOrResetFailsWithTheCodeOrRejectionOrAnOtherReply() throws Exception {
		// Runs the same three failure cases for both calibration and reset, each with a fresh
		// scenario. An ack with success false and errorCode 37 gives result 37, a RejectMessage
		// gives result 68, and an unrelated StatusMessage gives result 28.
		for (Class<? extends BtsMessage> request : Arrays.asList(AntennaCalibrationRequest.class, AntennaResetRequest.class)) {
			boolean isReset = request == AntennaResetRequest.class;
			assertEquals("result 37", run(isReset ? reset() : calibration(), request,
					id -> ack(id, "<success>false</success><errorCode>37</errorCode>")));
			assertEquals("result 68", run(isReset ? reset() : calibration(), request, RejectMessage::new));
			assertEquals("result 28", run(isReset ? reset() : calibration(), request,
					id -> new StatusMessage(id, node("<value>1</value>"))));
		}
		// Only the reset is checked with an AntennaAckMessage, which is expected to give result
		// 40.
		assertEquals("result 40", run(reset(), AntennaResetRequest.class,
				id -> new AntennaAckMessage(id, node("<successful>true</successful>"))));
	}

	@Test
	public void aResetAcknowledgedWithSuccessIsReported() throws Exception {
		// As with calibration, a success ack is expected to end in reportAborted.
		assertEquals("aborted", run(reset(), AntennaResetRequest.class, id -> ack(id, "<success>true</success>")));
	}

	@Test
	public void parametersAreSetOrFailWithTheCode() throws Exception {
		// The 5 passed as the scenario's third argument comes back as the index in both onParamOk
		// and onParamError.
		assertEquals("paramOk 5", run(param(), AntennaConfigRequest.class, id -> ack(id, "<success>true</success>")));
		assertEquals("paramError 37 5", run(param(), AntennaConfigRequest.class,
				id -> ack(id, "<success>false</success><errorCode>37</errorCode>")));
	}

	@Test
	public void theSettingQueryReportsTheAckAnErrorOrTheStatus() throws Exception {
		// Three reply kinds lead to three outcomes. An AntennaAckMessage gives setting 40, a plain
		// success ack to the constructor taking BTS gives setting 31, and an AntennaStatusResponse
		// passes its status and detail on. The 7 is the antenna id in every record.
		assertEquals("setting 40 7", run(new AntennaSettingScenario(connection, recorder, 7), AntennaSetRequest.class,
				id -> new AntennaAckMessage(id, node("<successful>true</successful>"))));
		assertEquals("setting 31 7", run(new AntennaSettingScenario(connection, recorder, 7, BTS),
				AntennaSetRequest.class, id -> ack(id, "<success>true</success>")));
		assertEquals("status 2 tilted 7", run(new AntennaSettingScenario(connection, recorder, 7),
				AntennaSetRequest.class, id -> new AntennaStatusResponse(id, node("<status>2</status><detail>tilted</detail>"))));
	}

	@Test
	public void aVswrMonitoringStartsReportsValuesAndStops() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Each round scripts the start afresh with an antenna ack, a success ack and one
			// status value, which are expected to give started and then value 1.25.
			bts.script(StartScenarioMessage2.class, (id, request) -> new BtsMessage[] {
					new AntennaAckMessage(id, node("<successful>true</successful>")), ack(id, "<success>true</success>"),
					new StatusMessage(id, node("<value>1.25</value>")) });
			Scenario scenario = vswr();
			scenario.start();
			assertEquals("started", recorder.next());
			assertEquals("value 1.25", recorder.next());
			try {
				// Starting again while monitoring is running must throw IllegalStateException.
				scenario.start();
				fail("started while monitoring");
			} catch (IllegalStateException expected) {
			}

			// the BTS answers the stop at once, inside cancel()
			bts.script(StartScenarioMessage2.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
			scenario.cancel();

			assertEquals("stopped", recorder.next());
			// Each round adds exactly two requests, the start and the stop, so round i's requests
			// are at 2i and 2i+1; for example, round 3 reads indices 6 and 7. The stop must reuse
			// the start's id.
			List<BtsMessage> requests = bts.getRequests().subList(2 * i, 2 * i + 2);
			assertTrue(requests.get(1) instanceof StartScenarioMessage2);
			assertEquals(requests.get(0).getId(), requests.get(1).getId());
		}
		// Ten rounds of two requests make 20, so no round sent an extra request.
		assertEquals(20, bts.getRequests().size());
	}

	@Test
	public void aVswrStartRejectedOrNotAcknowledgedFails() throws Exception {
		// A rejected start is expected as startFailed 68. An AntennaAckMessage with successful
		// false, sent to the constructor that takes an extra 1, is expected as startFailed 40.
		assertEquals("startFailed 68", run(vswr(), StartScenarioMessage2.class, RejectMessage::new));
		assertEquals("startFailed 40", run(new VswrMonitoringScenario(connection, DEVICES, 1, recorder, BTS),
				StartScenarioMessage2.class, id -> new AntennaAckMessage(id, node("<successful>false</successful>"))));
	}

	@Test
	public void inSnapshotModeNothingIsSentAndTheScenariosReport85() throws Exception {
		// With the flag set, each scenario is expected to report 85 through its own failure
		// callback without sending anything; the param record still carries index 5.
		MasterServices.setSnapshotEnabled(true);
		calibration().start();
		assertEquals("result 85", recorder.next());
		reset().start();
		assertEquals("result 85", recorder.next());
		param().start();
		assertEquals("paramError 85 5", recorder.next());
		vswr().start();
		assertEquals("startFailed 85", recorder.next());
		assertTrue(bts.getRequests().isEmpty());
	}

	/**
	 * A reply factory that may throw, so the lambdas can call ack and node, which declare
	 * Exception.
	 */
	private interface Reply {
		BtsMessage build(int id) throws Exception;
	}

	/**
	 * Each callback adds one string that starts with a short form of its name. Callbacks the tests
	 * never expect, such as onStopFailed or onNoResponse, are still recorded, so they cause a
	 * mismatch instead of passing unnoticed.
	 */
	private static class Recorder implements ScenarioHandler, AntennaEventHandler, StatusListener {

		private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		/**
		 * Waits five seconds; null means no callback came.
		 */
		String next() throws InterruptedException {
			return calls.poll(5, TimeUnit.SECONDS);
		}

		public void reportResult(int code) {
			calls.add("result " + code);
		}

		public void reportAborted() {
			calls.add("aborted");
		}

		public void onParamOk(int index) {
			calls.add("paramOk " + index);
		}

		public void onParamError(int code, int index) {
			calls.add("paramError " + code + " " + index);
		}

		public void onSettingEvent(int code, int antennaId) {
			calls.add("setting " + code + " " + antennaId);
		}

		public void onStatusReceived(int status, String detail, int antennaId) {
			calls.add("status " + status + " " + detail + " " + antennaId);
		}

		public void onStarted() {
			calls.add("started");
		}

		public void onStartFailed(int code) {
			calls.add("startFailed " + code);
		}

		public void onStatus(float value) {
			calls.add("value " + value);
		}

		public void onStopped() {
			calls.add("stopped");
		}

		public void onStopFailed(int code) {
			calls.add("stopFailed " + code);
		}

		public void onNoResponse() {
			calls.add("noResponse");
		}
	}
}
