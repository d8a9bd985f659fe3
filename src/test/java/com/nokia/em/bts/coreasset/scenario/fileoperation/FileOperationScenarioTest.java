/*
 * Checks FileOperationScenario, which sends a FileListRequest for one file and reports either
 * finished or failed with a code. The BTS reply to that request is scripted per test, and the
 * listener's calls are recorded in Calls and read back in order. Snapshot mode is reset after each
 * test.
 */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.FileListRequest;
import com.nokia.em.bts.coreasset.scenario.Calls;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class FileOperationScenarioTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Calls calls = new Calls();
	private final OperationListener listener = new OperationListener() {
		public void finished() {
			calls.add("finished");
		}

		public void failed(int code) {
			calls.add("failed", code);
		}
	};

	@After
	public void leaveSnapshotMode() {
		CoreAssetFactory.setSnapshotEnabled(false);
	}

	/**
	 * Each run replaces the reply script and starts a new scenario for a.log, with 3 as its
	 * numeric argument.
	 */
	private void run(BtsStandIn.Script script) {
		bts.script(FileListRequest.class, script);
		new FileOperationScenario(connection, listener, 3, Collections.singletonList("a.log")).start();
	}

	@Test
	public void anAcknowledgedOperationFinishes() throws Exception {
		run((id, request) -> new BtsMessage[] { Calls.ack(id, "<success>true</success>") });

		assertEquals("finished", calls.next());
		assertTrue(bts.getRequests().get(0) instanceof FileListRequest);
	}

	@Test
	public void aRefusalAnotherReplyOrTheSnapshotModeFail() throws Exception {
		// An acknowledgement with an error code fails with that code, a rejection fails with 68,
		// and a reply of another message type fails with 28.
		run((id, request) -> new BtsMessage[] { Calls.ack(id, "<errorCode>12</errorCode>") });
		assertEquals("failed 12", calls.next());

		run((id, request) -> new BtsMessage[] { new RejectMessage(id) });
		assertEquals("failed 68", calls.next());

		run((id, request) -> new BtsMessage[] { new FileListRequest(id, 0, null, null) });
		assertEquals("failed 28", calls.next());

		// With snapshot mode on, the script sends nothing, and the run still fails with 85.
		CoreAssetFactory.setSnapshotEnabled(true);
		run((id, request) -> new BtsMessage[0]);
		assertEquals("failed 85", calls.next());
	}
}
