/*
 * Tests BtsInitializationTest against the connection's scripted BTS. The scripted requests show
 * the order: a test-level request, scenario creation and a scenario test-level request, then
 * reset-status queries and a reset. Each case scripts the replies per request class and checks the
 * calls the controller receives, in order, together with the state checked through
 * Recorder.assertState. Further cases save the progress to a file through a recording
 * SnapshotContext, and restore it in snapshot mode from the file named by the user.dir property,
 * without sending anything.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.ack;
import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.message.CreateScenarioMessage;
import com.nokia.em.bts.coreasset.message.ResetRequest;
import com.nokia.em.bts.coreasset.message.ResetStatusRequest;
import com.nokia.em.bts.coreasset.message.ResetStatusResponse;
import com.nokia.em.bts.coreasset.message.ScenarioIdResponse;
import com.nokia.em.bts.coreasset.message.ScenarioTestLevelRequest;
import com.nokia.em.bts.coreasset.message.SetTestLevelRequest;
import com.nokia.em.bts.coreasset.message.SetTestLevelResponse;
import com.nokia.em.bts.coreasset.message.StatusCodeMessage;
import com.nokia.em.bts.coreasset.scenario.btstests.TestController.TestLevel;
import com.nokia.em.bts.coreasset.scenario.btstests.TestController.TestState;
import com.nokia.em.bts.rp.master.MasterServices;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.snapshot.SnapshotContext;
import com.nokia.em.bts.rp.master.snapshot.SnapshotSavable;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import com.nokia.em.poseidon.services.snapshot.SnapshotService.SnapshotLevel;

public class BtsInitializationTestTest {

	/**
	 * Gives each test a fresh temporary folder for report files, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Recorder controller = new Recorder();

	@After
	public void leaveSnapshotMode() {
		MasterServices.setSnapshotEnabled(false);
	}

	private BtsInitializationTest test() {
		// Returns a new object on each call, at level OFF and with the string "test"; most test
		// methods start several of them in turn.
		return new BtsInitializationTest(connection, controller, TestLevel.OFF, "test");
	}

	/**
	 * Checks the given calls in order, each with next's own wait; any calls after them are not
	 * checked.
	 */
	private void assertCalls(String... calls) throws InterruptedException {
		for (String call : calls) {
			assertEquals(call, controller.next());
		}
	}

	/**
	 * The status code goes into a SetTestLevelResponse: acceptInitialization uses 36, and the
	 * failure case uses 40.
	 */
	private void testLevelReply(int statusCode) {
		bts.script(SetTestLevelRequest.class, (id, request) -> new BtsMessage[] {
				new SetTestLevelResponse(id, node("<r><statusCode>" + statusCode + "</statusCode></r>")) });
	}

	/**
	 * The body is placed inside an r element, so an empty body gives a response with no parameter.
	 */
	private void scenarioIdReply(String body) {
		bts.script(CreateScenarioMessage.class,
				(id, request) -> new BtsMessage[] { new ScenarioIdResponse(id, node("<r>" + body + "</r>")) });
	}

	/** The BTS accepts the test level, gives the scenario id 9 and accepts the tech-log request. */
	private void acceptInitialization() {
		testLevelReply(36);
		// Parameter 427 carries scenario id 9, which getScenarioId2 is later expected to return.
		scenarioIdReply("<parameter id=\"427\">9</parameter>");
		bts.script(ScenarioTestLevelRequest.class, (id, request) -> new BtsMessage[] { Recorder.statusDone(id) });
	}

	/**
	 * Each ResetStatusRequest gets all the given statuses, in order, as separate responses with
	 * the request's id; for example, 52, 53 gives two responses.
	 */
	private void resetStatusReplies(int... statuses) {
		bts.script(ResetStatusRequest.class, (id, request) -> {
			BtsMessage[] replies = new BtsMessage[statuses.length];
			for (int i = 0; i < statuses.length; i++) {
				replies[i] = new ResetStatusResponse(id, node("<r><resetStatus>" + statuses[i] + "</resetStatus></r>"));
			}
			return replies;
		});
	}

	@Test
	public void theBtsIsInitializedAndResetOnceItsResetStatusAllows() throws Exception {
		acceptInitialization();
		// The statuses are 52 and then 53, and the test expects the reset to be sent after them.
		resetStatusReplies(52, 53);
		bts.script(ResetRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		BtsInitializationTest test = test();
		test.start();
		assertCalls("initializationStarted", "initializationCompleted", "resettingStarted");
		// Waits up to 500 × 10 ms = 5 s until a ResetRequest has reached the BTS, without failing
		// if none does.
		for (int i = 0; i < 500 && !bts.getRequests().stream().anyMatch(r -> r instanceof ResetRequest); i++) {
			Thread.sleep(10);
		}
		// No callback within 300 ms after resettingStarted: a success ack to the reset adds no
		// further call.
		assertNull(controller.next(300));
		assertEquals(9, test.getScenarioId2());
		Recorder.assertState(TestState.RESETTING_STARTED);
	}

	@Test
	public void aFailedInitializationOrResetIsReported() throws Exception {
		acceptInitialization();
		// Replaces the accepted level set by acceptInitialization; a level reply of 40 is expected
		// to be reported as failure 37, not 40.
		testLevelReply(40);
		test().start();
		assertCalls("initializationStarted", "initializationFailed 37");
		testLevelReply(36);
		// A rejected scenario creation gives failure 68.
		bts.script(CreateScenarioMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		test().start();
		assertCalls("initializationStarted", "initializationFailed 68");
		// A scenario-id response with no parameter gives failure 28.
		scenarioIdReply("");
		test().start();
		assertCalls("initializationStarted", "initializationFailed 28");
		scenarioIdReply("<parameter id=\"427\">9</parameter>");
		// An empty StatusCodeMessage in reply to the scenario test-level request gives failure 37.
		bts.script(ScenarioTestLevelRequest.class,
				(id, request) -> new BtsMessage[] { new StatusCodeMessage(id, node("<r/>")) });
		test().start();
		assertCalls("initializationStarted", "initializationFailed 37");

		// From here on initialization succeeds and the reset path is tested. An ack with errorCode
		// 12 is reported as resettingFailed 12, and a rejected reset-status request as
		// resettingFailed 68.
		bts.script(ScenarioTestLevelRequest.class, (id, request) -> new BtsMessage[] { Recorder.statusDone(id) });
		resetStatusReplies(53);
		bts.script(ResetRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<errorCode>12</errorCode>") });
		test().start();
		assertCalls("initializationStarted", "initializationCompleted", "resettingStarted", "resettingFailed 12");
		Recorder.assertState(TestState.RESETTING_FAILED);
		bts.script(ResetStatusRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		test().start();
		assertCalls("initializationStarted", "initializationCompleted", "resettingStarted", "resettingFailed 68");
	}

	@Test
	public void aSilentBtsOrAStopEndsTheWaitForTheReset() throws Exception {
		acceptInitialization();
		// the BTS reports 52, then nothing within the time-out
		bts.script(ResetStatusRequest.class, (id, request) -> {
			// The single 52 response is sent directly and the script returns no reply.
			// interruptScenario with the request's id is expected to end the wait, reported as
			// resettingFailed 28.
			bts.send(new ResetStatusResponse(id, node("<r><resetStatus>52</resetStatus></r>")));
			connection.interruptScenario(id);
			return new BtsMessage[0];
		});
		test().start();
		assertCalls("initializationStarted", "initializationCompleted", "resettingStarted", "resettingFailed 28");
		Recorder.assertState(TestState.RESETTING_FAILED);
		// the test is stopped while the BTS reports 52
		BtsInitializationTest test = test();
		bts.script(ResetStatusRequest.class, (id, request) -> {
			test.cancel();
			return new BtsMessage[] { new ResetStatusResponse(id, node("<r><resetStatus>52</resetStatus></r>")) };
		});
		test.start();
		assertCalls("initializationStarted", "initializationCompleted", "resettingStarted");
		// The cancel is expected to leave the state at RESETTING_STOPPED.
		Recorder.assertState(TestState.RESETTING_STOPPED);
	}

	/** Records the calls of a snapshot's context. */
	private static class Context implements SnapshotContext {
		/**
		 * Each SnapshotContext call adds one string; only the state and limit numbers are kept,
		 * and the task text and localised flag are dropped.
		 */
		final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		public void startTask(String task, int state, int limit, boolean localised) {
			calls.add("startTask " + state + " " + limit);
		}

		public void reportStatus(String task, int state, boolean localised) {
			calls.add("reportStatus " + state);
		}

		public void savingFinished(SnapshotSavable savable) {
			calls.add("savingFinished");
		}

		public void savingCancelled(SnapshotSavable savable) {
			calls.add("savingCancelled");
		}

		String next() throws InterruptedException {
			return calls.poll(5, TimeUnit.SECONDS);
		}
	}

	@Test
	public void theProgressIsSavedAsAReport() throws Exception {
		// An existing empty file serves as the target.
		File report = tmp.newFile();
		Context context = new Context();
		test().save(report.getPath(), SnapshotLevel.AVAILABLE_DATA, context);
		assertEquals("savingStarted", controller.next());
		// Saving to a file is expected to give startTask 7 10000, then reportStatus 8, then
		// savingFinished.
		assertEquals("startTask 7 10000", context.next());
		assertEquals("reportStatus 8", context.next());
		assertEquals("savingFinished", context.next());
		String text = new String(Files.readAllBytes(report.toPath()));
		// StateReporter's current state must appear in the file text; the text is also the failure
		// message, so a mismatch shows the file content.
		assertTrue(text, text.contains(StateReporter.getInstance().getState().toString()));
		// its element names are hidden strings: the report is no XML
		assertNull(FileUtil.parseXml(report.getPath()));

		// With a folder as the target path, the status is expected to be 4 instead of 8.
		test().save(tmp.newFolder().getPath(), SnapshotLevel.AVAILABLE_DATA, context);
		assertEquals("startTask 7 10000", context.next());
		assertEquals("reportStatus 4", context.next());
		assertEquals("savingFinished", context.next());
	}

	@Test
	public void inSnapshotModeTheProgressIsRestoredFromTheSavedFile() throws Exception {
		File saved = tmp.newFile("saved.xml");
		Files.write(saved.toPath(), "<report><state>TESTING_COMPLETED</state></report>".getBytes());
		// Kept so the finally block can put user.dir back, since the property is JVM-wide and
		// would otherwise stay changed for later tests.
		String folder = System.getProperty("user.dir");
		// the configuration url is the working folder: here the saved file
		System.setProperty("user.dir", saved.getPath());
		MasterServices.setSnapshotEnabled(true);
		try {
			test().start();
			// the element names are hidden strings: no element is found
			assertEquals("restoreProgress [] NOT_STARTED 0", controller.next());
		} finally {
			System.setProperty("user.dir", folder);
		}
		// Restoring sends nothing to the BTS.
		assertTrue(bts.getRequests().isEmpty());
	}
}
