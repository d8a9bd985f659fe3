/*
 * Checks FileOperation, which sends a FileCommandRequest for a path and a file name, waits past
 * progress messages for the FileCommandResponse, and reports through ScenarioCallback.
 * notifyTransferred is called only for the successful status, with the detail code and text from
 * the response. Every other outcome calls notifyResult with a result code, a detail code and a
 * text. The last argument to the constructor bounds how long the operation waits for a reply.
 */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.FileCommandRequest;
import com.nokia.em.bts.coreasset.message.FileCommandResponse;
import com.nokia.em.bts.coreasset.message.ProgressMessage;
import com.nokia.em.bts.coreasset.scenario.Calls;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class FileOperationTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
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

	/**
	 * Builds a response with the given status and text. The detail code is always 5, which is how
	 * it shows up in the recorded calls.
	 */
	private static FileCommandResponse response(int id, int status, String text) throws Exception {
		return new FileCommandResponse(id, Calls.node("<status>" + status + "</status><detailCode>5</detailCode><detailText>"
				+ text + "</detailText>"));
	}

	private void run(long timeoutMs, BtsStandIn.Script script) {
		bts.script(FileCommandRequest.class, script);
		new FileOperation(connection, callback, "/logs", "a.log", timeoutMs).start();
	}

	@Test
	public void theCommandIsDoneAfterItsProgress() throws Exception {
		// A progress message comes first. The operation must keep waiting for the response, and
		// status 36 ends in the transfer callback for a.log.
		run(5000, (id, request) -> new BtsMessage[] { new ProgressMessage(id, Calls.node("")), response(id, 36, "ok") });

		assertEquals("done a.log 5 ok", calls.next());
		assertTrue(bts.getRequests().get(0) instanceof FileCommandRequest);
	}

	@Test
	public void aFailedCommandARefusalAnotherReplyOrTheSnapshotModeAreReported() throws Exception {
		// A response with another status is passed on with its status, detail code and text.
		run(5000, (id, request) -> new BtsMessage[] { response(id, 37, "busy") });
		assertEquals("result 37 5 busy", calls.next());

		run(5000, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		// A rejection gives 68 with detail 94 and empty text. An acknowledgement instead of a
		// response gives 28 and -1, the same detail that snapshot mode gives with 85.
		assertEquals("result 68 94 ", calls.next());

		run(5000, (id, request) -> new BtsMessage[] { Calls.ack(id, "") });
		assertEquals("result 28 -1 ", calls.next());

		CoreAssetFactory.setSnapshotEnabled(true);
		run(5000, (id, request) -> new BtsMessage[0]);
		assertEquals("result 85 -1 ", calls.next());
	}

	@Test
	public void theResponseTimerEndsTheWaitForASilentBts() throws Exception {
		// The BTS sends only progress. The 100 ms timer has to end the wait, and the check against
		// DEFAULT_TIMEOUT_MS shows the wait did not fall back to the connection's own timeout.
		long begin = System.currentTimeMillis();
		run(100, (id, request) -> new BtsMessage[] { new ProgressMessage(id, Calls.node("")) });

		assertEquals("result 68 94 ", calls.next());
		assertTrue(System.currentTimeMillis() - begin < BTSConnectionImpl.DEFAULT_TIMEOUT_MS);
	}
}
