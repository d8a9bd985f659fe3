/*
 * Checks BtsTestScenario, which reports the start and then the file it received or a status, and
 * BtsTestScenario2, which reports the states of a started test by name and number, against
 * scripted BTS replies, reading their callbacks from a Recorder. The first file request of
 * ScenarioFiles is static and cleared after each test, and the cancel tests poll the
 * BtsTestRegistry singleton until the started test is stored. What cancel does is checked through
 * the requests the BTS received and through the ReceiverThread instances still alive.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.message.AssetTransferMessage;
import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCreateMessage;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class BtsTestScenarioTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Recorder listener = new Recorder();

	@After
	public void forgetTheFile() {
		ScenarioFiles.setFirstRequest(null);
	}

	@Test
	public void aTestScenarioDeliversTheFileTheBtsOffers() throws Exception {
		File folder = tmp.newFolder();
		Files.write(new File(folder, "cell.log").toPath(), "log".getBytes());
		bts.setFolder(folder);
		FileTransferRequest file = new FileTransferRequest();
		file.setFileName("cell.log");
		// cell.log is named as the file to ask for, and a transfer code of 34 to the create
		// request lets it arrive as fileReady cell.log.
		ScenarioFiles.setFirstRequest(file);
		bts.script(ScenarioCreateMessage.class, (id, request) -> new BtsMessage[] { new AssetTransferMessage(id, 34) });
		new BtsTestScenario(connection, listener, "scenario", 2).start();
		assertEquals("scenarioStarted", listener.next());
		assertEquals("fileReady cell.log", listener.next());
	}

	@Test
	public void aTestScenarioReportsWhyItGotNoFile() throws Exception {
		int[][] cases = { { 41, 5 }, { 42, 8 }, { 34, 7 } }; // 34: no file offered
		for (int[] c : cases) {
			bts.script(ScenarioCreateMessage.class,
					(id, request) -> new BtsMessage[] { new AssetTransferMessage(id, c[0]) });
			new BtsTestScenario(connection, listener, "scenario", 2).start();
			assertEquals("scenarioStarted", listener.next());
			// Transfer codes 41 and 42 give status 5 and 8, as in BtsScenarioTest, and 34 with no
			// offered file gives 7.
			assertEquals("setStatus " + c[1], listener.next());
		}
		// A reject to the create request is reported as -1, and a later cancel() still sends a
		// ControlRequest, which must be the last request the BTS got.
		bts.script(ScenarioCreateMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		BtsTestScenario scenario = new BtsTestScenario(connection, listener, "scenario", 2);
		scenario.start();
		assertEquals("scenarioStarted", listener.next());
		assertEquals("setStatus -1", listener.next());
		scenario.cancel();
		assertTrue(bts.getRequests().get(bts.getRequests().size() - 1) instanceof ControlRequest);
	}

	@Test
	public void aTestScenarioWithoutConnectionFailsAndCanBeStartedAgain() throws Exception {
		BtsTestScenario scenario = new BtsTestScenario(null, listener, "scenario", 2);
		// With a null connection the start fails at once with -1, and scenarioStarted is never
		// reported.
		scenario.start();
		assertEquals("setStatus -1", listener.next());
		// its worker has ended once it has cleaned up
		for (int i = 0; i < 500 && scenario.started; i++) {
			// Polls the started field every 10 ms, for about 5 s at most.
			Thread.sleep(10);
		}
		// The second start reports -1 again, showing the scenario can run anew once started has
		// gone false.
		scenario.start();
		assertEquals("setStatus -1", listener.next());
	}

	@Test
	public void aCancelledTestReportsTheStatesOfItsResult() throws Exception {
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] {
				new ScenarioResultMessage(id, node("<r><resultCode>34</resultCode></r>")) });
		bts.script(ControlRequest.class,
				(id, request) -> new BtsMessage[] { new ResultCodeMessage(id, 105), new ResultCodeMessage(id, 39) });
		BtsTestScenario2 scenario = new BtsTestScenario2(connection, listener, "t", 2, 5);
		scenario.start();
		// A start code of 34 is reported as state 1 under the name "t" and number 5.
		assertEquals("notifyState t 5 1", listener.next());
		// the test is stored just after its start is reported
		while (BtsTestRegistry.getInstance().find(5, "t") == null) {
			Thread.sleep(10);
		}
		// The scripted answers to the cancel's ControlRequest, result codes 105 then 39, are
		// reported by number only, as states 15 and 2.
		scenario.cancel();
		assertEquals("notifyState 5 15", listener.next());
		assertEquals("notifyState 5 2", listener.next());
	}

	@Test
	public void theReceiverOfACancelledTestEndsWhenTheBtsFallsSilent() throws Exception {
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] {
				new ScenarioResultMessage(id, node("<r><resultCode>34</resultCode></r>")) });
		BtsTestScenario2 scenario = new BtsTestScenario2(connection, listener, "s", 2, 6);
		scenario.start();
		assertEquals("notifyState s 6 1", listener.next());
		BtsTestEntry entry;
		while ((entry = BtsTestRegistry.getInstance().find(6, "s")) == null) {
			Thread.sleep(10);
		}
		scenario.cancel();
		connection.interruptScenario(entry.getId()); // no answer to the control request
		// With the control request unanswered, the cancel is reported by number only, as state 1.
		assertEquals("notifyState 6 1", listener.next());
		// Allows about 5 s for this scenario's receiver thread to end.
		for (int i = 0; i < 500 && receiverAlive(scenario); i++) {
			Thread.sleep(10);
		}
		assertFalse(receiverAlive(scenario));
	}

	private static boolean receiverAlive(BtsTestScenario2 scenario) {
		// Scans every live thread for a ReceiverThread whose owner is this scenario, so receivers
		// of other scenarios do not count.
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t instanceof ReceiverThread && ((ReceiverThread) t).owner == scenario);
	}

	@Test
	public void aTestTheBtsDoesNotStartIsReported() throws Exception {
		BtsStandIn.Script[] replies = {
				(id, request) -> new BtsMessage[] { new ScenarioResultMessage(id, node("<r><resultCode>58</resultCode></r>")) },
				(id, request) -> new BtsMessage[] { new RejectMessage(id) },
				(id, request) -> new BtsMessage[] { new ResultCodeMessage(id, 34) } };
		// Each start reply pairs with a state: resultCode 58 gives 10, a reject gives 68, and a
		// ResultCodeMessage of 34 in place of the start result gives 28.
		int[] states = { 10, 68, 28 };
		for (int i = 0; i < replies.length; i++) {
			bts.script(ScenarioStartMessage3.class, replies[i]);
			new BtsTestScenario2(connection, listener, "t", 2, 5).start();
			assertEquals("notifyState t 5 " + states[i], listener.next());
		}
	}
}
