/*
 * Checks how CommissioningScenario gets site files from a BTS, reports each one, and fails. The
 * BTS answers an info request with an acknowledgement and a list of file names, and serves the
 * named files from a temporary folder. The scenario then asks for the files, writes them under the
 * system temporary directory, and reports a failure, a receipt and a finish for each name,
 * followed by one final call. A Recorder turns each listener callback into a string on a queue, so
 * every test asserts the exact order of calls. The last test builds the inner FileTransferListener
 * by hand to check how progress and error events map onto the queued names.
 */
package com.nokia.em.bts.coreasset.scenario.commissioning;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.ack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsInfoRequest;
import com.nokia.em.bts.rp.master.message.BtsInfoResponse;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class CommissioningScenarioTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Recorder listener = new Recorder();

	/**
	 * Each run builds a new scenario aimed at the BTS destination on the shared connection and
	 * recorder.
	 */
	private void run() {
		new CommissioningScenario(listener, connection, BtsMessage.DestinationType.BTS).start();
	}

	@Test
	public void theListedFilesArriveFromTheBtsAndAMissingOneFails() throws Exception {
		// Both files are made in the same temporary folder, and only the first gets content, so
		// the second arrives empty.
		File first = folder.newFile();
		File second = folder.newFile();
		Files.write(first.toPath(), "<site/>".getBytes("UTF-8"));
		bts.setFolder(first.getParentFile());
		List<FileTransferRequest> files = new ArrayList<FileTransferRequest>();
		// The missing name comes first in the list, and it is the first thing reported: as a
		// failure, before either real file.
		for (String name : new String[] { "missing.xml", first.getName(), second.getName() }) {
			FileTransferRequest file = new FileTransferRequest();
			file.setFileName(name);
			files.add(file);
		}
		// The info request is answered with a success acknowledgement and a response that carries
		// BTS id 3 and the three names.
		bts.script(BtsInfoRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>"),
				new BtsInfoResponse(id, 3, files) });
		// Received files land in java.io.tmpdir under their own names, so both copies are deleted
		// in the finally block, even when an assertion fails.
		File local = new File(System.getProperty("java.io.tmpdir"), first.getName());
		try {
			run();

			String failed = listener.next();
			// Only the prefix and the file name are checked, because the failure message between
			// them comes from the scenario.
			assertTrue(failed, failed.startsWith("fileFailed ") && failed.endsWith(" missing.xml"));
			for (File file : new File[] { first, second }) {
				assertEquals("fileReceived " + file.getName(), listener.next());
				assertEquals("fileFinished " + file.getName(), listener.next());
			}
			assertEquals("finished", listener.next());
			assertEquals("<site/>", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
			// The BTS id from the info response ends up on the connection.
			assertEquals(3, connection.getBTSId());
			// Request 0 is the info request, so the file request must be the next one sent.
			assertTrue(bts.getRequests().get(1) instanceof FileRequestMessage);
		} finally {
			local.delete();
			new File(System.getProperty("java.io.tmpdir"), second.getName()).delete();
		}
	}

	@Test
	public void aRejectionAnOtherReplyOrTheSnapshotModeFail() throws Exception {
		// An acknowledgement that carries an error code fails with that same code, 68 here.
		bts.script(BtsInfoRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<errorCode>68</errorCode>") });
		run();
		assertEquals("failed 68", listener.next());

		bts.script(BtsInfoRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		run();
		// A rejection fails with 28.
		assertEquals("failed 28", listener.next());

		// The flag is reset in finally so that a failed assertion cannot leave snapshot mode on
		// for other tests.
		CoreAssetFactory.setSnapshotEnabled(true);
		try {
			run();
			assertEquals("failed 85", listener.next());
		} finally {
			CoreAssetFactory.setSnapshotEnabled(false);
		}
	}

	@Test
	public void repeatedProgressOrAnErrorBeforeAnyProgressKeepTheNamesInStep() throws Exception {
		// The scenario is built but never started. pendingNames and pendingPaths get the same
		// three names in the same order, which is the order in which the listeners below consume
		// them.
		CommissioningScenario scenario = new CommissioningScenario(listener, connection);
		for (String name : new String[] { "a", "b", "c" }) {
			scenario.pendingNames.add(name);
			scenario.pendingPaths.add(name);
		}
		// Two progress events for a are followed by its completion, and only one fileReceived may
		// come out of them.
		CommissioningScenario.FileTransferListener a = scenario.new FileTransferListener();
		a.onProgress("a", 10);
		a.onProgress("a", 20);
		a.onComplete("a");
		// A listener that sees an error before any progress still takes the next pending name, b,
		// so c's events that follow are matched to c and not to b.
		scenario.new FileTransferListener().onError("lost");
		CommissioningScenario.FileTransferListener c = scenario.new FileTransferListener();
		c.onProgress("c", 10);
		c.onComplete("c");
		for (String call : new String[] { "fileReceived a", "fileFinished a", "fileFailed lost b", "fileReceived c",
				"fileFinished c" }) {
			assertEquals(call, listener.next());
		}
	}

	/**
	 * Each callback queues one string built from its name and arguments. next() waits up to five
	 * seconds and returns null if nothing comes.
	 */
	private static class Recorder implements CommissioningListener {

		private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		String next() throws InterruptedException {
			return calls.poll(5, TimeUnit.SECONDS);
		}

		public void failed(int code) {
			calls.add("failed " + code);
		}

		public void finished() {
			calls.add("finished");
		}

		public void fileFinished(String name) {
			calls.add("fileFinished " + name);
		}

		public void fileReceived(String name) {
			calls.add("fileReceived " + name);
		}

		public void fileFailed(String message, String name) {
			calls.add("fileFailed " + message + " " + name);
		}
	}
}
