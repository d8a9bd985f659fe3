package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CoreAssetChannelMessage;
import com.nokia.em.bts.coreasset.message.CoreAssetSettingMessage;
import com.nokia.em.bts.coreasset.message.FtpTransferRequest;
import com.nokia.em.bts.coreasset.message.ScaleValueMessage;
import com.nokia.em.bts.coreasset.message.ScenarioMessage;
import com.nokia.em.bts.coreasset.scenario.Calls;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferFactory;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferSession;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class FileTransferScenarioTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Cancelled when its transfer begins, or once it has started. */
	private FileTransferScenario toCancel, cancelOnStart;
	/**
	 * Counts close calls on every session the overriding factory creates; the cancel tests expect
	 * 1 and then 2.
	 */
	private final AtomicInteger closed = new AtomicInteger();
	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false) {
		// The only place toCancel is cancelled, so the cancel callbacks expected in that test show
		// that the scenario asks for the local address while starting. The empty request list
		// shows this happens before anything is sent.
		public String getLocalIPAddress() {
			if (toCancel != null) {
				toCancel.cancel();
			}
			return super.getLocalIPAddress();
		}

		public FileTransferFactory getFileTransferFactory() {
			// A new factory on each call, whose sessions count their close and then close as
			// usual.
			return new FileTransferFactory(null) {
				public FileTransferSession createSession() {
					return new FileTransferSession() {
						public void close() {
							closed.incrementAndGet();
							super.close();
						}
					};
				}
			};
		}
	};
	private final BtsStandIn bts = connection.getBts();
	private final Calls calls = new Calls();
	private final FileTransferCallback context = new FileTransferCallback() {
		public void onStart() {
			calls.add("started");
			// Cancelling from onStart puts the cancel after the BTS has accepted the transfer,
			// i.e. during the transfer.
			if (cancelOnStart != null) {
				cancelOnStart.cancel();
			}
		}

		public void progressChanged(long transferred, long total, int progress) {
			calls.add("progress", transferred, total, progress);
		}

		public void valueChanged(float value) {
			calls.add("value", value);
		}

		public void transferSucceeded(String path) {
			calls.add("succeeded", path);
		}

		public void transferFailed(int code, String info) {
			calls.add("failed", code, info);
		}

		public void onError(int code) {
			calls.add("error", code);
		}

		public void requestRejected(int code) {
			calls.add("rejected", code);
		}

		public void queryFailed(int code) {
			calls.add("query", code);
		}

		public void cancel() {
			calls.add("cancel");
		}
	};

	@After
	public void leaveSnapshotMode() {
		CoreAssetFactory.setSnapshotEnabled(false);
	}

	private FileTransferScenario scenario(File file) {
		// The lambda records the result kind. Every scenario is built on the same connection and
		// callback, so all calls of a test arrive in one queue in order.
		return new FileTransferScenario(connection, context, kind -> calls.add("result", kind), file, true);
	}

	private void upload(File file, BtsStandIn.Script script) {
		bts.script(FtpTransferRequest.class, script);
		scenario(file).start();
	}

	@Test
	public void theBtsFetchesTheFileReportingItsProgress() throws Exception {
		File file = folder.newFile("sw.zip");
		// The BTS accepts, reports 5 of 10 at 50 percent, sends a value message with an empty body
		// and ends with setting 36. The test expects these in order, with the empty value read as
		// 0.0, then result 0, then success with the file path.
		upload(file, (id, request) -> new BtsMessage[] { Calls.ack(id, "<success>true</success>"),
				new CoreAssetChannelMessage(id,
						Calls.node("<transferred>5</transferred><total>10</total><progress>50</progress>")),
				new ScaleValueMessage(id, Calls.node("")), new CoreAssetSettingMessage(id, 36) });

		assertEquals("started", calls.next());
		assertEquals("progress 5 10 50", calls.next());
		assertEquals("value 0.0", calls.next());
		assertEquals("result 0", calls.next());
		assertEquals("succeeded " + file, calls.next());
	}

	@Test
	public void aFailedTransferARefusalAnotherReplyOrAMissingFolderAreReported() throws Exception {
		File file = folder.newFile("sw.zip");
		// Acceptance followed by setting 37 instead of 36 is expected to give result 0 and then
		// failure 301 with null info.
		upload(file, (id, request) -> new BtsMessage[] { Calls.ack(id, "<success>true</success>"),
				new CoreAssetSettingMessage(id, 37) });
		assertEquals("started", calls.next());
		assertEquals("result 0", calls.next());
		assertEquals("failed 301 null", calls.next());

		// An errorCode in the acknowledgement reaches requestRejected unchanged, here 12, while a
		// RejectMessage becomes onError 28.
		upload(file, (id, request) -> new BtsMessage[] { Calls.ack(id, "<errorCode>12</errorCode>") });
		assertEquals("rejected 12", calls.next());

		upload(file, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		assertEquals("error 28", calls.next());

		// The file's folder does not exist; error 300 is expected, and the script gives no reply.
		upload(new File(folder.getRoot(), "none/sw.zip"), (id, request) -> new BtsMessage[0]);
		assertEquals("error 300", calls.next());

		// With snapshot mode on, error 85 is expected, again with no reply scripted.
		CoreAssetFactory.setSnapshotEnabled(true);
		upload(file, (id, request) -> new BtsMessage[0]);
		assertEquals("error 85", calls.next());
	}

	@Test
	public void aCancelRightAfterTheStartSendsNothingAndClosesTheSession() throws Exception {
		toCancel = scenario(folder.newFile("sw.zip"));
		toCancel.start();

		// Two cancel callbacks, no request sent and one closed session are expected when the
		// cancel comes from the address lookup during start.
		assertEquals("cancel", calls.next());
		assertEquals("cancel", calls.next());
		assertTrue(bts.getRequests().isEmpty());
		assertEquals(1, closed.get());
	}

	@Test
	public void aCancelDuringTheTransferClosesTheSession() throws Exception {
		cancelOnStart = scenario(folder.newFile("sw.zip"));
		bts.script(FtpTransferRequest.class, (id, request) -> new BtsMessage[] { Calls.ack(id, "<success>true</success>") });
		cancelOnStart.start();

		assertEquals("started", calls.next());
		// Cancelling after onStart is expected to give error 110. The close count may reach 2 only
		// later, hence the wait instead of a direct assertion.
		assertEquals("error 110", calls.next());
		Calls.await(() -> closed.get() == 2);
	}

	@Test
	public void anEarlyCancelQueriesTheScenario() throws Exception {
		bts.script(ScenarioMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		// Cancelling a scenario that was never started leads to a ScenarioMessage exchange; the
		// rejection of it arrives as queryFailed 68.
		scenario(folder.newFile()).cancel();
		assertEquals("query 68", calls.next());

		bts.script(ScenarioMessage.class, (id, request) -> new BtsMessage[] { Calls.ack(id, "<errorCode>12</errorCode>") });
		// An errorCode in the answer to queryScenarioWithTimeout reaches queryFailed unchanged,
		// here 12.
		scenario(folder.getRoot()).queryScenarioWithTimeout();
		assertEquals("query 12", calls.next());

		bts.script(ScenarioMessage.class, (id, request) -> new BtsMessage[] { Calls.ack(id, "<success>true</success>") });
		FileTransferScenario cancelled = scenario(folder.getRoot());
		// After a successful query, start is expected to produce a cancel callback as the next
		// call.
		cancelled.queryScenarioWithTimeout();
		cancelled.start();
		assertEquals("cancel", calls.next());
	}

	@Test
	public void theQueryWithoutTimeOutReports302OrAnotherReply() throws Exception {
		// queryScenario maps the same replies differently from queryScenarioWithTimeout: success
		// yields cancel, errorCode 12 becomes 302, and a rejection gives 28 instead of 68.
		bts.script(ScenarioMessage.class, (id, request) -> new BtsMessage[] { Calls.ack(id, "<success>true</success>") });
		scenario(folder.getRoot()).queryScenario();
		assertEquals("cancel", calls.next());

		bts.script(ScenarioMessage.class, (id, request) -> new BtsMessage[] { Calls.ack(id, "<errorCode>12</errorCode>") });
		scenario(folder.getRoot()).queryScenario();
		assertEquals("query 302", calls.next());

		bts.script(ScenarioMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		scenario(folder.getRoot()).queryScenario();
		assertEquals("query 28", calls.next());
	}
}
