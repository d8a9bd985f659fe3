/*
 * Drives CabinetScenario over a connection whose BTS answers each request class with scripted
 * messages, and checks the order of the listener calls it produces. Every listener method appends
 * a one-line string to a blocking queue, and next() takes the oldest one, so each assertion reads
 * the calls in the order they happened. Before each test two cabinet files are written into a
 * fresh temporary folder that the BTS serves files from: one is well-formed XML and one is cut
 * short. After each test snapshot mode is switched off, so a test that enables it cannot change
 * the outcome of the next.
 */
package com.nokia.em.bts.coreasset.scenario.cabinettests;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.message.CabinetListMessage;
import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCompleteMessage;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.rp.master.MasterServices;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class CabinetScenarioTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Set, the connection waits longer than the stand-in's own default, so that a cancel never comes too late. */
	private volatile boolean patient;
	/**
	 * Only the single-argument receive is overridden. With patient set it goes to the two-argument
	 * receive with a 30000 ms wait; otherwise it keeps the base class default, and the silent-BTS
	 * test relies on that default timing out.
	 */
	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false) {
		@Override
		public BtsMessage receiveFromBTS(int scenarioId) {
			return patient ? receiveFromBTS(scenarioId, 30000) : super.receiveFromBTS(scenarioId);
		}
	};
	private final BtsStandIn bts = connection.getBts();
	/**
	 * The queue is unbounded, so add never blocks the listener that is reporting.
	 */
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	private final ScenarioListener listener = new ScenarioListener() {
		public void onStatus(int status) { calls.add("onStatus " + status); }
		public void onStart(long timestamp, List<CabinetEntry> entries) { calls.add("onStart " + timestamp + " " + entries); }
		public void onEntry(CabinetEntry entry) {
			calls.add("onEntry " + entry.getName() + " " + entry.getSource() + " " + entry.getTarget() + " " + entry.getKind());
		}
		public void onResultCode(int code) { calls.add("onResultCode " + code); }
		public void onComplete(long duration) { calls.add("onComplete " + duration); }
		public void onAbort(int code) { calls.add("onAbort " + code); }
	};

	@Before
	public void cabinetFiles() throws Exception {
		File folder = tmp.newFolder();
		Files.write(new File(folder, "cabinet.xml").toPath(), "<cabinet><entry/></cabinet>".getBytes());
		Files.write(new File(folder, "broken.xml").toPath(), "<cabinet".getBytes());
		bts.setFolder(folder);
	}

	@After
	public void leaveSnapshotMode() {
		MasterServices.setSnapshotEnabled(false);
	}

	private CabinetScenario scenario() {
		// Each call builds a new scenario on the shared connection and listener, with the same
		// numeric arguments in every test.
		return new CabinetScenario(connection, listener, 0, true, 5, 10, 15, 1, 2, 3, 4);
	}

	private String next() throws InterruptedException {
		// Returns null once five seconds pass with no call, so a missing call fails the assertion
		// instead of hanging the test.
		return calls.poll(5, TimeUnit.SECONDS);
	}

	/**
	 * Builds the reply to a start request, with the given result code and a timestamp of 1000. The
	 * fileName element is added only when file is non-null, so started(id, 34, null) is a reply
	 * that names no cabinet file.
	 */
	private static ScenarioResultMessage started(int id, int code, String file) throws Exception {
		return new ScenarioResultMessage(id, node("<r><resultCode>" + code + "</resultCode><timestamp>1000</timestamp>"
				+ (file == null ? "" : "<fileName>" + file + "</fileName>") + "</r>"));
	}

	@Test
	public void aCabinetTestReportsItsEntriesUntilItIsCancelledAndCompletes() throws Exception {
		patient = true;
		// The start request gets two replies: the result naming cabinet.xml, then a list with one
		// entry whose four fields come back through onEntry.
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34, "cabinet.xml"),
				new CabinetListMessage(id, node("<list><entry><name>fan</name><source>a</source><target>b</target>"
						+ "<kind>2</kind></entry></list>")) });
		// The control request sent by cancel() is answered with a result code and then a
		// completion carrying a duration of 5, which onComplete reports.
		bts.script(ControlRequest.class, (id, request) -> new BtsMessage[] { new ResultCodeMessage(id, 34),
				new ScenarioCompleteMessage(id, node("<r><duration>5</duration></r>")) });
		CabinetScenario scenario = scenario();
		scenario.start();
		// the element names of the file are hidden strings: no entry is found in it
		assertEquals("onStart 1000 []", next());
		assertEquals("onEntry fan a b 2", next());
		scenario.cancel();
		assertEquals("onResultCode 34", next());
		assertEquals("onComplete 5", next());
		// The scenario must have asked the BTS for the file that the start reply named.
		assertTrue(bts.getRequests().stream().anyMatch(r -> r instanceof FileRequestMessage));
	}

	@Test
	public void aCabinetTestThatCannotRunIsReported() throws Exception {
		// Each reply is paired by index with results[i]. The second reply differs from the
		// successful one only by naming no file, and the third names the file that is not
		// well-formed XML.
		BtsStandIn.Script[] replies = { (id, request) -> new BtsMessage[] { started(id, 60, null) },
				(id, request) -> new BtsMessage[] { started(id, 34, null) },
				(id, request) -> new BtsMessage[] { started(id, 34, "broken.xml") },
				(id, request) -> new BtsMessage[] { new RejectMessage(id) } };
		String[] results = { "onStatus 60", "onStatus 81", "onStatus -1", "onStatus 28" };
		// Each pass replaces the start script and runs a new scenario, which must report exactly
		// this one status.
		for (int i = 0; i < replies.length; i++) {
			bts.script(ScenarioStartMessage3.class, replies[i]);
			scenario().start();
			assertEquals(results[i], next());
		}
		// patient is still false here, so the connection's default receive timeout is what ends
		// the wait for the next message.
		bts.script(ScenarioStartMessage3.class, (id, request) -> new BtsMessage[] { started(id, 34, "cabinet.xml") });
		scenario().start();
		assertEquals("onStart 1000 []", next());
		// the BTS falls silent
		assertEquals("onAbort 37", next());
		// Snapshot mode is reset by leaveSnapshotMode after the test. With it on, the same start
		// ends in a status call.
		MasterServices.setSnapshotEnabled(true);
		scenario().start();
		assertEquals("onStatus 85", next());
	}
}
