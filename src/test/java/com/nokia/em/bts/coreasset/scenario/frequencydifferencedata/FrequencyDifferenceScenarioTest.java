/*
 * Checks FrequencyDifferenceScenario, which starts a scenario on the BTS, takes a list of files,
 * fetches them, reads the gzip-compressed data, and passes the views to a ResultListener. Each
 * reply to the start request is scripted. The listener's progress, result and failure calls go to
 * Calls, and each failure route has its own reason code. Further tests cover cancel, snapshot
 * mode, and saving the available data to a snapshot.
 */
package com.nokia.em.bts.coreasset.scenario.frequencydifferencedata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CoreAssetFileListMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage;
import com.nokia.em.bts.coreasset.scenario.Calls;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.snapshot.SnapshotContext;
import com.nokia.em.bts.rp.master.snapshot.SnapshotSavable;
import com.nokia.em.poseidon.services.snapshot.SnapshotService.SnapshotLevel;

public class FrequencyDifferenceScenarioTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Calls calls = new Calls();
	private final ResultListener listener = new ResultListener() {
		public void resultsReady(FrequencyDifferenceDataView[] results) {
			calls.add("results", results.length);
		}

		public void scenarioFailed(int reason) {
			calls.add("failed", reason);
		}

		public void scenarioProgressed() {
			calls.add("progressed");
		}
	};

	@After
	public void leaveSnapshotMode() {
		CoreAssetFactory.setSnapshotEnabled(false);
	}

	/**
	 * The scenario is built with null as its second argument, started, and returned so that a test
	 * can cancel it or read its running flag.
	 */
	private FrequencyDifferenceScenario run(BtsStandIn.Script script) {
		bts.script(ScenarioStartMessage.class, script);
		FrequencyDifferenceScenario scenario = new FrequencyDifferenceScenario(connection, null, listener);
		scenario.start();
		return scenario;
	}

	/**
	 * Builds a file-list reply from an empty node, with one entry for each name in the order
	 * given. With no names it is an empty list.
	 */
	private static CoreAssetFileListMessage listing(int id, String... fileNames) throws Exception {
		CoreAssetFileListMessage listing = new CoreAssetFileListMessage(id, Calls.node(""));
		for (String name : fileNames) {
			FileTransferRequest file = new FileTransferRequest();
			file.setFileName(name);
			listing.getEntries().add(file);
		}
		return listing;
	}

	@Test
	public void theListedArchiveIsFetchedAndParsed() throws Exception {
		File btsFolder = folder.newFolder();
		// The file is written gzip-compressed, and the try block closes the stream so the archive
		// is complete before the BTS serves it.
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(btsFolder, "fd.xml.gz")))) {
			out.write("<data><record/></data>".getBytes("UTF-8"));
		}
		bts.setFolder(btsFolder);
		run((id, request) -> new BtsMessage[] { listing(id, "fd.xml.gz") });

		// Progress comes first, then results with zero views. The file request that follows the
		// start request names the archive.
		assertEquals("progressed", calls.next());
		assertEquals("results 0", calls.next());
		FileRequestMessage requested = (FileRequestMessage) bts.getRequests().get(1);
		assertArrayEquals(new String[] { "fd.xml.gz" }, requested.getFileNames());
	}

	@Test
	public void anEmptyListAfterARetryFails() throws Exception {
		// A retry acknowledgement followed by an empty list reports progress and then fails with
		// 1. A file request is still sent, with no names in it.
		run((id, request) -> new BtsMessage[] { Calls.ack(id, "<retryRequired>true</retryRequired>"), listing(id) });

		assertEquals("progressed", calls.next());
		assertEquals("failed 1", calls.next());
		assertArrayEquals(new String[0], ((FileRequestMessage) bts.getRequests().get(1)).getFileNames());
	}

	@Test
	public void eachFailureHasItsReason() throws Exception {
		bts.setFolder(folder.getRoot());
		// A listed archive that the BTS folder does not hold fails with 3, after progress.
		run((id, request) -> new BtsMessage[] { listing(id, "missing.xml.gz") });
		assertEquals("progressed", calls.next());
		assertEquals("failed 3", calls.next());

		// An empty, uncompressed file is fetched and fails with 5 after progress.
		new FileOutputStream(new File(folder.getRoot(), "plain.xml")).close();
		run((id, request) -> new BtsMessage[] { listing(id, "plain.xml") });
		assertEquals("progressed", calls.next());
		assertEquals("failed 5", calls.next());

		// An acknowledgement with an error code also fails with 5, with no progress before it.
		run((id, request) -> new BtsMessage[] { Calls.ack(id, "<errorCode>12</errorCode>") });
		assertEquals("failed 5", calls.next());

		// A rejection fails with 6, and a reply of the start message's own type fails with 0.
		run((id, request) -> new BtsMessage[] { new RejectMessage(id) });
		assertEquals("failed 6", calls.next());

		run((id, request) -> new BtsMessage[] { new ScenarioStartMessage(id) });
		assertEquals("failed 0", calls.next());

		// the next scenario's receive gives null at once
		connection.interruptScenario(connection.createScenario() + 1);
		run((id, request) -> new BtsMessage[0]);
		assertEquals("failed 2", calls.next());
	}

	@Test
	public void cancelEndsTheWaitSilently() throws Exception {
		// The BTS never replies. The test waits until the start request has gone out, cancels,
		// then waits until running is false. After that no listener call must follow.
		FrequencyDifferenceScenario scenario = run((id, request) -> new BtsMessage[0]);
		Calls.await(() -> !bts.getRequests().isEmpty());
		scenario.cancel();
		Calls.await(() -> !scenario.running);
		assertNull(calls.soon());
	}

	@Test
	public void theSnapshotModeReadsTheSavedFiles() throws Exception {
		CoreAssetFactory.setSnapshotEnabled(true);
		// With snapshot mode on, results come without any BTS reply, from the files saved earlier.
		run((id, request) -> new BtsMessage[0]);

		assertEquals("results 0", calls.next());
	}

	@Test
	public void savingTheAvailableDataReportsItsTask() throws Exception {
		// A new, unstarted scenario saves at the AVAILABLE_DATA level. The context records start
		// state 7, then status 8, then finished.
		new FrequencyDifferenceScenario(connection, null, listener).save(folder.getRoot().getPath(),
				SnapshotLevel.AVAILABLE_DATA, new SnapshotContext() {
					public void startTask(String task, int state, int limit, boolean localised) {
						calls.add("start", state);
					}

					public void reportStatus(String task, int state, boolean localised) {
						calls.add("state", state);
					}

					public void savingFinished(SnapshotSavable savable) {
						calls.add("finished");
					}

					public void savingCancelled(SnapshotSavable savable) {
						calls.add("cancelled");
					}
				});

		assertEquals("start 7", calls.next());
		assertEquals("state 8", calls.next());
		assertEquals("finished", calls.next());
	}
}
