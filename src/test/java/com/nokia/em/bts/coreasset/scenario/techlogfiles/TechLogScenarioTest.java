/*
 * Runs TechLogScenario with a requested list of one TechLogData of empty type against a scripted
 * BtsStandIn, and records each Reporter call as text. The tests check that a reply holding the
 * requested type reports the whole list. They also check which code is reported when the type is
 * absent, on an error ack, a reject, an unexpected reply and in snapshot mode.
 */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ProgressMessage;
import com.nokia.em.bts.coreasset.message.ScenarioRequest2;
import com.nokia.em.bts.coreasset.message.TechLogFileParser;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class TechLogScenarioTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Recorder reporter = new Recorder();

	/** Scripts the reply listing files of these types (the parser reads no hidden name). */
	private void replyWithFiles(String... types) {
		bts.script(ScenarioRequest2.class, (id, request) -> {
			TechLogFileParser reply = new TechLogFileParser(id, node("<files/>"));
			for (String type : types) {
				reply.getLogFiles().add(new TechLogData(type, 36));
			}
			return new BtsMessage[] { reply };
		});
	}

	private void run() {
		// Every run asks for one TechLogData with an empty type and 0; each new scenario reuses
		// the connection and its scripts.
		new TechLogScenario(connection, reporter, Collections.singletonList(new TechLogData("", 0))).start();
	}

	@Test
	public void filesOfTheRequestedTypeAreReported() throws Exception {
		replyWithFiles("", "other");
		run();
		// The reported list keeps the other type too, so it is the whole reply, not only the
		// requested entries; List.toString renders the empty type as nothing before the comma.
		assertEquals("files [, other]", reporter.next());
		assertTrue(bts.getRequests().get(0) instanceof ScenarioRequest2);
	}

	@Test
	public void noRequestedFileErrorRejectOtherReplyAndSnapshotMode() throws Exception {
		// With no entry of the requested type, the scenario reports error 28.
		replyWithFiles("other");
		run();
		assertEquals("error 28", reporter.next());

		bts.script(ScenarioRequest2.class, (id, request) -> new BtsMessage[] {
				new ErrorMessage(id, node("<ack><errorCode>37</errorCode></ack>")) });
		run();
		assertEquals("error 37", reporter.next());

		bts.script(ScenarioRequest2.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		run();
		assertEquals("error 68", reporter.next());

		// A progress message as the only reply also ends in error 28.
		bts.script(ScenarioRequest2.class, (id, request) -> new BtsMessage[] { new ProgressMessage(id, node("<p/>")) });
		run();
		assertEquals("error 28", reporter.next());

		CoreAssetFactory.setSnapshotEnabled(true);
		try {
			run();
			// Snapshot mode goes to reportStatus, not reportError, and the static flag is reset in
			// finally for later tests.
			assertEquals("status 85", reporter.next());
		} finally {
			CoreAssetFactory.setSnapshotEnabled(false);
		}
	}

	private static class Recorder implements Reporter {

		private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		String next() throws InterruptedException {
			return calls.poll(5, TimeUnit.SECONDS);
		}

		/**
		 * Renders the types in list order, such as [, other] for an empty type followed by other.
		 */
		private static String types(List<TechLogData> files) {
			return files.stream().map(TechLogData::getType).collect(Collectors.toList()).toString();
		}

		public void reportStatus(int status) {
			calls.add("status " + status);
		}

		public void reportError(int code) {
			calls.add("error " + code);
		}

		public void reportFiles(List<TechLogData> files) {
			calls.add("files " + types(files));
		}

		public void reportNonDefaultFiles(List<TechLogData> files) {
			calls.add("nonDefault " + types(files));
		}

		public void reportNonDefaultAlternateFiles(List<TechLogData> files) {
			calls.add("nonDefaultAlternate " + types(files));
		}
	}
}
