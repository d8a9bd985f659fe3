/*
 * Checks two paths of FileTransferScenario: a start that ends before any request is sent, and its
 * SnapshotSaver, which saves without a transferred file. Results reach ScenarioCallback and are
 * recorded in Calls, as are the snapshot context's calls, so the tests can compare them in order.
 * Snapshot mode is reset after each test.
 */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.scenario.Calls;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.snapshot.SnapshotContext;
import com.nokia.em.bts.rp.master.snapshot.SnapshotSavable;
import com.nokia.em.poseidon.services.snapshot.SnapshotService.SnapshotLevel;

public class FileTransferScenarioTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final Calls calls = new Calls();
	private final ScenarioCallback callback = new ScenarioCallback() {
		public void notifyResult(int code, int detailCode, String detailText) {
			calls.add("result", code, detailCode, detailText);
		}

		public void notifyTransferred(String path, int detailCode, String detailText) {
			calls.add("done", path, detailCode, detailText);
		}
	};

	@After
	public void leaveSnapshotMode() {
		CoreAssetFactory.setSnapshotEnabled(false);
	}

	@Test
	public void theHiddenTemporaryFolderEndsTheTransferBeforeAnythingIsSent() throws Exception {
		// With Boolean.TRUE and the path of an existing temporary file, the scenario reports 30
		// with detail -1, and the BTS receives no request at all.
		new FileTransferScenario(connection, callback, 7, folder.newFile().getPath(), Boolean.TRUE).start();

		assertEquals("result 30 -1 ", calls.next());
		assertTrue(connection.getBts().getRequests().isEmpty());

		// With snapshot mode on, the same start reports 85 instead of 30.
		CoreAssetFactory.setSnapshotEnabled(true);
		new FileTransferScenario(connection, callback, 7, folder.newFile().getPath(), Boolean.TRUE).start();
		assertEquals("result 85 -1 ", calls.next());
	}

	@Test
	public void theSnapshotSaverFailsWithoutATransferredFile() throws Exception {
		// This scenario is never started, so no file has been transferred when its SnapshotSaver
		// saves at the AVAILABLE_DATA level into the temporary root.
		FileTransferScenario scenario = new FileTransferScenario(connection, callback, 7, "a.cfg", Boolean.FALSE,
				"config", "saved", "a.cfg", 1000);
		scenario.new SnapshotSaver().save(folder.getRoot().getPath(), SnapshotLevel.AVAILABLE_DATA, new SnapshotContext() {
			public void startTask(String task, int state, int limit, boolean localised) {
				calls.add("start", task, state);
			}

			public void reportStatus(String task, int state, boolean localised) {
				calls.add("state", task, state);
			}

			public void savingFinished(SnapshotSavable savable) {
				calls.add("finished");
			}

			public void savingCancelled(SnapshotSavable savable) {
				calls.add("cancelled");
			}
		});

		// The task name is the fourth constructor argument. It starts with state 7 and reports
		// state 4 before finishing, and savingCancelled is not called.
		assertEquals("start config 7", calls.next());
		assertEquals("state config 4", calls.next());
		assertEquals("finished", calls.next());
	}
}
