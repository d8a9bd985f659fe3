/*
 * Runs BtsScenario, ScenarioTask.Monitor and the other scenario classes against a BtsStandIn whose
 * replies each test scripts per request type, then checks the calls they make on a Recorder, in
 * order. Each script builds its replies from the message id it is given, and next() waits up to 5
 * s for each call, so a missing call fails as a mismatch against null instead of hanging. The
 * first file request of ScenarioFiles and the snapshot flag of MasterServices are static, and
 * BtsTestRegistry is a singleton, so all three are shared by every test here.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.message.AssetTransferMessage;
import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCompleteMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCreateMessage;
import com.nokia.em.bts.coreasset.message.ScenarioProgressMessage;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.message.StopScenarioMessage2;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.MasterServices;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class BtsScenarioTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a new instance of the class for each test, so each test gets its own
	 * connection, BTS and Recorder, and the requests a test counts are only its own.
	 */
	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Recorder listener = new Recorder();

	@After
	public void reset() {
		// Both settings are static, so leaving them set would carry a file offer or snapshot mode
		// into whichever test runs next.
		ScenarioFiles.setFirstRequest(null);
		MasterServices.setSnapshotEnabled(false);
	}

	private BtsScenario scenario() {
		// Every scenario reports to the shared Recorder and uses the name "rf", the name the first
		// test looks up with find(0, "rf").
		return new BtsScenario(connection, listener, new Vector(), 1, "desc", 3, 60000, "rf");
	}

	private static ScenarioResultMessage started(int id, int code) throws Exception {
		// The reply to a start request; a resultCode of 34 lets the scenario go on and report
		// started, while the other codes used here end it with a reportStatus.
		return new ScenarioResultMessage(id, node("<r><resultCode>" + code + "</resultCode></r>"));
	}

	/** Lets the BTS offer result.txt as the scenarios' default file. */
	private void offerResultFile() throws Exception {
		File folder = tmp.newFolder();
		Files.write(new File(folder, "result.txt").toPath(), "passed".getBytes());
		// The file must exist in the folder given to the BTS, and ScenarioFiles must name it as
		// its first request; without the offer, a transfer answered with 34 is reported as status
		// 7 instead, as the third part of the unexpected-reply test shows.
		bts.setFolder(folder);
		FileTransferRequest request = new FileTransferRequest();
		request.setFileName("result.txt");
		ScenarioFiles.setFirstRequest(request);
	}

	@Test
	public void aTestReportsItsProgressStateAndResultsThenDeliversItsFile() throws Exception {
		// entries other tests of this class leave
		for (BtsTestEntry left; (left = BtsTestRegistry.getInstance().find(0, "rf")) != null;) {
			// The loop repeats until find returns null, so every leftover is removed and the
			// assertNull at the end sees only what this test leaves.
			BtsTestRegistry.getInstance().remove(left.getId());
		}
		offerResultFile();
		// The start reply carries, in order, a start code of 34, progress 50, a result code of 34
		// and a completion holding "passed"; each becomes one Recorder call, read below in that
		// same order.
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34),
				new ScenarioProgressMessage(id, node("<r><progress>50</progress></r>")), new ResultCodeMessage(id, 34),
				new ScenarioCompleteMessage(id, node("<r><result>passed</result></r>")) });
		// The create request is answered with a transfer code of 34, which with the offered file
		// leads to the last call, resultReceived result.txt, after the passed result.
		bts.script(ScenarioCreateMessage.class, (id, request) -> new BtsMessage[] { new AssetTransferMessage(id, 34) });
		scenario().start();
		assertEquals("started", listener.next());
		assertEquals("updateProgress 50", listener.next());
		// A ResultCodeMessage of 34 is reported as state 1; the waiting test below shows 39
		// reported as state 2.
		assertEquals("stateChanged 1", listener.next());
		assertEquals("resultReceived passed", listener.next());
		assertEquals("resultReceived result.txt", listener.next());
		assertNull(BtsTestRegistry.getInstance().find(0, "rf"));
	}

	@Test
	public void aTestTheBtsDoesNotStartIsReported() throws Exception {
		// Each pair is a start code and the status it is reported as: 27 gives 4, 42 gives 6, 55
		// gives -1, and none of them produces started.
		int[][] cases = { { 27, 4 }, { 42, 6 }, { 55, -1 } };
		for (int[] c : cases) {
			bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, c[0]) });
			scenario().start();
			assertEquals("reportStatus " + c[1], listener.next());
		}
	}

	@Test
	public void anUnexpectedReplyOrAFailedTransferIsReported() throws Exception {
		// After a start code of 34, a RejectMessage is reported as status 28 and a transfer code
		// of 41 as status 5; both are read, so the scenario goes on after the reject.
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34),
				new RejectMessage(id), new AssetTransferMessage(id, 41) });
		scenario().start();
		assertEquals("started", listener.next());
		assertEquals("reportStatus 28", listener.next());
		assertEquals("reportStatus 5", listener.next());
		bts.script(ScenarioStartMessage3.class,
				(id, request) -> new BtsMessage[] { started(id, 34), new AssetTransferMessage(id, 42) });
		scenario().start();
		assertEquals("started", listener.next());
		assertEquals("reportStatus 8", listener.next());
		// no file offered: the transfer fails and the test ends, so the answer to a later stop is not read
		bts.script(ScenarioStartMessage3.class,
				(id, request) -> new BtsMessage[] { started(id, 34), new AssetTransferMessage(id, 34) });
		bts.script(ControlRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		BtsScenario scenario = scenario();
		scenario.start();
		assertEquals("started", listener.next());
		assertEquals("reportStatus 7", listener.next());
		scenario.waitForResult(30000);
		// next(0) takes only a call already queued, so this asserts that waitForResult reported
		// nothing.
		assertNull(listener.next(0));
	}

	@Test
	public void waitingForTheResultAsksForItAndEndsWhenTheBtsFallsSilent() throws Exception {
		// Each pair is the result code sent after the start and the state it is reported as;
		// waitForResult returns true only for 34.
		int[][] cases = { { 34, 1 }, { 39, 2 } };
		for (int[] c : cases) {
			bts.script(ScenarioStartMessage3.class,
					(id, request) -> new BtsMessage[] { started(id, 34), new ResultCodeMessage(id, c[0]) });
			BtsScenario scenario = scenario();
			scenario.start();
			assertEquals("started", listener.next());
			assertEquals("stateChanged " + c[1], listener.next());
			long begin = System.currentTimeMillis();
			assertEquals(c[0] == 34, scenario.waitForResult(30000));
			// Ending well inside 10 s shows the wait stops because the BTS sends nothing more, not
			// because the 30000 limit ran out.
			assertTrue(System.currentTimeMillis() - begin < 10000);
		}
		// Two ControlRequests over two runs: waiting for the result asks the BTS for it once per
		// run.
		assertEquals(2, bts.getRequests().stream().filter(r -> r instanceof ControlRequest).count());
	}

	@Test
	public void aMonitorSendsTheScenarioAndStopsItAfterItsInterval() throws Exception {
		int id = connection.createScenario();
		bts.script(ControlRequest.class, (i, request) -> new BtsMessage[] {
				new ScenarioProgressMessage(i, node("<r><progress>40</progress></r>")), new ResultCodeMessage(i, 34) });
		// The 100 given here, against 60000 in the next test, lets the monitor thread end within
		// the 5 s join and send its StopScenarioMessage2.
		ScenarioTask.Monitor monitor = new ScenarioTask.Monitor(connection, listener, id, "m", 100, 2);
		Thread thread = new Thread(monitor);
		thread.start();
		// sendScenario returns true once the BTS answers; the progress and result code in that
		// answer reach the listener as updateProgress 40 and stateChanged 1.
		assertTrue(monitor.sendScenario("file"));
		assertEquals("updateProgress 40", listener.next());
		assertEquals("stateChanged 1", listener.next());
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertTrue(bts.getRequests().stream().anyMatch(r -> r instanceof StopScenarioMessage2));
	}

	/**
	 * The timeout bounds both sendScenario calls, so each must return false well before the 60000
	 * given to its monitor.
	 */
	@Test(timeout = 10000)
	public void aMonitorWhoseBtsStaysSilentReturnsFalse() throws Exception {
		ScenarioTask.Monitor monitor = new ScenarioTask.Monitor(connection, listener, connection.createScenario(), "m", 60000, 2);
		new Thread(monitor).start();
		assertFalse(monitor.sendScenario("file"));
		// also when the monitor has ended before the scenario is sent
		int id = connection.createScenario();
		// Interrupting the scenario before the monitor starts lets its thread end by itself, so
		// the join without a limit returns.
		connection.interruptScenario(id);
		monitor = new ScenarioTask.Monitor(connection, listener, id, "m", 60000, 2);
		Thread thread = new Thread(monitor);
		thread.start();
		thread.join();
		assertFalse(monitor.sendScenario("file"));
	}

	@Test
	public void inSnapshotModeTheTestsReport85AndSendNothing() throws Exception {
		// In snapshot mode each of these five classes reports 85 through its own callback, and the
		// empty request list at the end shows none of them sent anything.
		MasterServices.setSnapshotEnabled(true);
		scenario().start();
		assertEquals("reportStatus 85", listener.next());
		new BtsScenarioTask(connection, listener, listener, 9, 1, 0, 10L, 0).start();
		assertEquals("notifyState  9 85", listener.next());
		new BtsTestScenario(connection, listener, "f", 1).start();
		assertEquals("setStatus 85", listener.next());
		new BtsTestScenario2(connection, listener, "t", 2, 6).start();
		assertEquals("notifyState t 6 85", listener.next());
		new ScenarioRunner(connection, listener, Boolean.TRUE).start();
		assertEquals("reportFailure 85", listener.next());
		assertTrue(bts.getRequests().isEmpty());
	}
}
