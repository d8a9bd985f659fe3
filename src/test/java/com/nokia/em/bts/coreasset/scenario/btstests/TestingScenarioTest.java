/*
 * Runs TestingScenario against scripted replies, checking the controller calls it makes on a
 * Recorder and the state and percentage the StateReporter singleton holds afterwards. Every run
 * reports resetCompleted first; after a start code of 34 it reports testingStarted, then the
 * connection updates, failed cases and completion its later messages bring. The ControlRequests
 * sent are counted to show how often a failed test case was continued.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.nokia.em.bts.coreasset.message.ConnectionInfoResponse;
import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCompleteMessage;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.message.ScenarioTestLevelRequest;
import com.nokia.em.bts.coreasset.message.SetTestLevelRequest;
import com.nokia.em.bts.coreasset.message.SetTestLevelResponse;
import com.nokia.em.bts.coreasset.scenario.btstests.TestController.TestState;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class TestingScenarioTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Recorder controller = new Recorder();

	private static ScenarioResultMessage started(int id, int code) throws Exception {
		return new ScenarioResultMessage(id, node("<r><resultCode>" + code + "</resultCode></r>"));
	}

	private static ScenarioCompleteMessage complete(int id) throws Exception {
		// Its resultCode of 0 is reported as scenarioCompleted 0.
		return new ScenarioCompleteMessage(id, node("<r><resultCode>0</resultCode></r>"));
	}

	/** The BTS accepts the test level off and the tech-log request that end a test. */
	private void acceptTechLog() {
		bts.script(SetTestLevelRequest.class, (id, request) -> new BtsMessage[] {
				new SetTestLevelResponse(id, node("<r><statusCode>36</statusCode></r>")) });
		bts.script(ScenarioTestLevelRequest.class, (id, request) -> new BtsMessage[] { Recorder.statusDone(id) });
	}

	private long controlRequests() {
		// Counts ControlRequests among all the requests this test's BTS received.
		return bts.getRequests().stream().filter(r -> r instanceof ControlRequest).count();
	}

	private void assertCalls(String... calls) throws InterruptedException {
		// Reads one call per expected string, each waiting up to 5 s, and fails at the first
		// mismatch or missing call.
		for (String call : calls) {
			assertEquals(call, controller.next());
		}
	}

	@Test
	public void aTestFollowsItsConnectionsUntilItCompletes() throws Exception {
		acceptTechLog();
		// The connection info becomes updateConnectionState 3 1, the result code of 34 brings no
		// call of its own, and the completion gives scenarioCompleted 0 then testingCompleted.
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34),
				new ConnectionInfoResponse(id, node("<r><connectionId>3</connectionId><connectionState>1</connectionState></r>")),
				new ResultCodeMessage(id, 34), complete(id) });
		new TestingScenario(connection, controller, 427L, "test").start();
		assertCalls("resetCompleted", "testingStarted", "updateConnectionState 3 1", "scenarioCompleted 0",
				"testingCompleted");
		Recorder.assertState(TestState.TESTING_COMPLETED);
		assertEquals(100, StateReporter.getInstance().getPercentage());
	}

	@Test
	public void aFailedTestCaseIsContinuedTwiceAndACancelledTestEndsAsStopped() throws Exception {
		acceptTechLog();
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34),
				new ResultCodeMessage(id, 37), new ResultCodeMessage(id, 37), new ResultCodeMessage(id, 37), complete(id) });
		new TestingScenario(connection, controller, 427L, "test").start();
		assertCalls("resetCompleted", "testingStarted", "testCaseFailed 37", "scenarioCompleted 0", "testingCompleted");
		assertEquals(2, controlRequests());

		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34) });
		// the BTS answers the stop at once, inside cancel()
		bts.script(ControlRequest.class, (id, request) -> new BtsMessage[] { complete(id) });
		// Each of ten fresh scenarios must end the same way, and assertState confirms
		// TESTING_STOPPED before the next one starts.
		for (int i = 0; i < 10; i++) {
			TestingScenario scenario = new TestingScenario(connection, controller, 427L, "test");
			scenario.start();
			assertCalls("resetCompleted", "testingStarted");
			scenario.cancel();
			assertCalls("scenarioCompleted 0", "testingStopped");
			Recorder.assertState(TestState.TESTING_STOPPED);
		}
	}

	@Test
	public void anUnexpectedReplyFailsTheTest() throws Exception {
		acceptTechLog();
		// A second start result where a case result is expected gives reportError 28 and leaves
		// the state TESTING_FAILED.
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34), started(id, 34) });
		new TestingScenario(connection, controller, 427L, "test").start();
		assertCalls("resetCompleted", "testingStarted", "reportError 28");
		Recorder.assertState(TestState.TESTING_FAILED);
	}

	@Test
	public void aTestTheBtsDoesNotStartIsReported() throws Exception {
		bts.script(SetTestLevelRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		BtsStandIn.Script[] replies = { (id, request) -> new BtsMessage[] { new RejectMessage(id) },
				(id, request) -> new BtsMessage[] { started(id, 42) },
				(id, request) -> new BtsMessage[] { new ResultCodeMessage(id, 34) } };
		// After resetCompleted, and without testingStarted, a rejected start gives error 68, a
		// start code of 42 gives 42, and a ResultCodeMessage in place of the start result gives
		// 28.
		int[] errors = { 68, 42, 28 };
		for (int i = 0; i < replies.length; i++) {
			bts.script(ScenarioStartMessage3.class, replies[i]);
			new TestingScenario(connection, controller, 427L, "test").start();
			assertCalls("resetCompleted", "reportError " + errors[i]);
		}
	}
}
