/*
 * Drives TechLogFileCollector against the BtsStandIn of a BTSConnectionImpl, scripting replies per
 * request class. Reporter calls and deleted scenario ids go into blocking queues, so each test
 * waits on them instead of on the collector's thread. The tests cover a listed file fetched into
 * the target directory, failing answers, snapshot mode and how fast cancel returns.
 */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.StartScenarioMessage;
import com.nokia.em.bts.coreasset.message.StopScenarioRequest;
import com.nokia.em.bts.coreasset.message.TechLogRequestMessage;
import com.nokia.em.bts.coreasset.message.WaitMessage;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.FileListMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class TechLogFileCollectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The ids of the scenarios deleted: a collector has ended. */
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
	private final FileTransferContext reporter = new FileTransferContext() {
		public void onStart() {
			calls.add("start");
		}

		public void onBytes(String fileName, long bytes) {
			calls.add("bytes " + fileName + " " + bytes);
		}

		public void onError(int status) {
			calls.add("error " + status);
		}
	};

	/**
	 * Waits up to five seconds and gives null on time-out, so a missing call fails the assertion
	 * instead of hanging the test.
	 */
	private String next() throws InterruptedException {
		return calls.poll(5, TimeUnit.SECONDS);
	}

	/**
	 * Wraps the body in an ack element; the tests pass either a success flag or an errorCode.
	 */
	private static ErrorMessage ack(int id, String body) throws Exception {
		return new ErrorMessage(id, node("<ack>" + body + "</ack>"));
	}

	/**
	 * The log request is acknowledged with success, and the start of the scenario is answered with
	 * one FileListMessage carrying this status and file list.
	 */
	private void acceptAndList(int status, List<FileTransferRequest> files) {
		bts.script(TechLogRequestMessage.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		bts.script(StartScenarioMessage.class, (id, request) -> new BtsMessage[] { new FileListMessage(id, status, files, true) });
	}

	/**
	 * Each run uses a fresh target directory and a new collector on the same connection, so
	 * scripts set earlier stay in force.
	 */
	private File run() throws Exception {
		File directory = folder.newFolder();
		new TechLogFileCollector(connection, new TechLogConfig(reporter, "loader", "techlog",
				directory, Collections.emptyList(), Collections.emptyList(), false)).start();
		return directory;
	}

	@Test
	public void theListedFileEndsInTheDirectory() throws Exception {
		File btsFile = folder.newFile();
		Files.write(btsFile.toPath(), "log line".getBytes("UTF-8"));
		bts.setFolder(btsFile.getParentFile());
		FileTransferRequest file = new FileTransferRequest();
		file.setFileName(btsFile.getName());
		acceptAndList(36, Collections.singletonList(file));

		File directory = run();

		assertEquals("start", next());
		// 8 is the byte length of log line in UTF-8.
		assertEquals("bytes " + btsFile.getName() + " 8", next());
		assertNotNull(deleted.poll(5, TimeUnit.SECONDS));
		assertEquals("log line", new String(Files.readAllBytes(new File(directory, btsFile.getName()).toPath()), "UTF-8"));
		assertTrue(bts.getRequests().stream().anyMatch(request -> request instanceof WaitMessage));
	}

	@Test
	public void refusalRejectBadListStatusAndSnapshotMode() throws Exception {
		// A reject is reported as error 68, after which the scenario is stopped with a
		// StopScenarioRequest and deleted.
		bts.script(TechLogRequestMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		bts.script(StopScenarioRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		run();
		assertEquals("error 68", next());
		assertNotNull(deleted.poll(5, TimeUnit.SECONDS));
		assertTrue(bts.getRequests().stream().anyMatch(request -> request instanceof StopScenarioRequest));

		bts.script(TechLogRequestMessage.class, (id, request) -> new BtsMessage[] { ack(id, "<errorCode>37</errorCode>") });
		run();
		assertEquals("error 37", next());

		// The request succeeds here, but the list carries status 37 and no files; that status is
		// reported as the error.
		acceptAndList(37, Collections.emptyList());
		run();
		assertEquals("error 37", next());

		// The snapshot flag is static and shared by every test, so finally resets it; in this mode
		// the run reports 85.
		CoreAssetFactory.setSnapshotEnabled(true);
		try {
			run();
			assertEquals("error 85", next());
		} finally {
			CoreAssetFactory.setSnapshotEnabled(false);
		}
	}

	@Test
	public void cancelEndsAsSoonAsTheBtsAnswersTheTermination() throws Exception {
		bts.script(TechLogRequestMessage.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		bts.script(StopScenarioRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		TechLogFileCollector collector = new TechLogFileCollector(connection, new TechLogConfig(reporter, "loader",
				"techlog", folder.newFolder(), Collections.emptyList(), Collections.emptyList(), false));
		// The timeout field is raised to 5000 ms before start; no script answers
		// StartScenarioMessage, so no file list ever arrives.
		collector.timeout = 5000;
		collector.start();
		// Polls every 10 ms until the start request is sent, so cancel comes after it.
		while (!bts.getRequests().stream().anyMatch(request -> request instanceof StartScenarioMessage)) {
			Thread.sleep(10);
		}

		long start = System.currentTimeMillis();
		collector.cancel();
		// cancel must return in less than the connection's default receive wait of 1000 ms, once
		// the scripted StopScenarioRequest ack arrives.
		assertTrue(System.currentTimeMillis() - start < BTSConnectionImpl.DEFAULT_TIMEOUT_MS);
	}
}
