package com.nokia.em.bts.coreasset.commissioning;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.ack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.message.CoreAssetSettingMessage;
import com.nokia.em.bts.coreasset.message.FtpTransferRequest;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsInfoRequest;
import com.nokia.em.bts.rp.master.message.BtsInfoResponse;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.CommissioningResponse;
import com.nokia.em.bts.rp.master.message.ParseRequestMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class CommissioningControllerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final CommissioningController controller = new CommissioningController(connection);
	private final Recorder listener = new Recorder();

	/**
	 * Points a request at a fresh empty file in the per-test temporary folder, so transfer tests
	 * have a real local path.
	 */
	private FileTransferRequest localFile() throws Exception {
		FileTransferRequest request = new FileTransferRequest();
		request.setPath(folder.newFile().getPath());
		return request;
	}

	@Test
	public void btsInfoAfterARetryReportsTheFilesAndKeepsTheFirst() throws Exception {
		FileTransferRequest first = new FileTransferRequest();
		first.setHost("localhost");
		first.setFileName("site.xml");
		List<FileTransferRequest> files = Arrays.asList(first, new FileTransferRequest());
		// An ack carrying retry true is followed by a BtsInfoResponse with 7 and two files; the
		// test expects the controller to report the response rather than stop at the ack.
		bts.script(BtsInfoRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<retry>true</retry>"),
				new BtsInfoResponse(id, 7, files) });

		controller.requestBtsInfo(listener);

		// Recorder.next returns null after 5 s without a call, and that null then fails this
		// equality.
		assertEquals("received " + files, listener.next());
		assertEquals(7, connection.getBTSId());
		// The request from ScenarioFiles is a separate object that carries the first file's host
		// and name, while the controller keeps the first file object itself as ftpInfo.
		FileTransferRequest standard = ScenarioFiles.createTransferRequest();
		assertNotSame(first, standard);
		assertEquals("localhost", standard.getHost());
		assertEquals("site.xml", standard.getFileName());
		assertSame(first, controller.ftpInfo);
	}

	@Test
	public void btsInfoWithoutFilesOrWithAFailure() throws Exception {
		bts.script(BtsInfoRequest.class, (id, request) -> new BtsMessage[] {
				new BtsInfoResponse(id, 7, Collections.emptyList()) });
		controller.requestBtsInfo(listener);
		// The empty list reaches the listener as null: "received " + null gives "received null",
		// whereas an empty list would print "received []".
		assertEquals("received null", listener.next());

		// An ack with error code 37 and no later message is reported with that same code.
		bts.script(BtsInfoRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<errorCode>37</errorCode>") });
		controller.requestBtsInfo(listener);
		assertEquals("btsInfoFailed 37", listener.next());

		// A RejectMessage carries no code in the test, yet the listener receives 28.
		bts.script(BtsInfoRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		controller.requestBtsInfo(listener);
		assertEquals("btsInfoFailed 28", listener.next());
	}

	@Test
	public void fileIsTransferredAndParsed() throws Exception {
		// The ack is followed by a CoreAssetSettingMessage with 36, and the parse request is
		// answered with a CommissioningResponse of 34; with these replies the test expects both
		// steps to complete.
		bts.script(FtpTransferRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<retry>true</retry>"),
				new CoreAssetSettingMessage(id, 36) });
		bts.script(ParseRequestMessage.class, (id, request) -> new BtsMessage[] { new CommissioningResponse(id, 34) });
		FileTransferRequest request = localFile();

		// The controller sends the transfer request first and the parse request after it, as the
		// order of the callbacks and of getRequests shows.
		controller.transferFile(listener, request, null, true);

		assertEquals("transferCompleted", listener.next());
		assertEquals("parseCompleted", listener.next());
		// The controller fills in the request's file name from the last segment of its local path.
		assertEquals(new File(request.getPath()).getName(), request.getFileName());
		assertTrue(bts.getRequests().get(0) instanceof FtpTransferRequest);
	}

	@Test
	public void failedTransfersAndParses() throws Exception {
		bts.script(FtpTransferRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<retry>true</retry>"),
				new CoreAssetSettingMessage(id, 37) });
		controller.transferFile(listener, localFile(), null, true);
		assertEquals("transferFailed 301", listener.next());

		bts.script(FtpTransferRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<errorCode>68</errorCode>") });
		controller.transferFile(listener, localFile(), null, true);
		assertEquals("transferFailed 302", listener.next());

		bts.script(FtpTransferRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		controller.transferFile(listener, localFile(), null, true);
		assertEquals("transferFailed 28", listener.next());

		bts.script(FtpTransferRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<retry>true</retry>"),
				new CoreAssetSettingMessage(id, 36) });
		bts.script(ParseRequestMessage.class, (id, request) -> new BtsMessage[] { new CommissioningResponse(id, 37) });
		// After a good transfer, completion is reported first and parseFailed then carries the
		// parse response's 37 unchanged.
		controller.transferFile(listener, localFile(), null, true);
		assertEquals("transferCompleted", listener.next());
		assertEquals("parseFailed 37", listener.next());
	}

	@Test
	public void parseWithoutReplyEndsWhenTheTimeoutFires() throws Exception {
		bts.script(FtpTransferRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<retry>true</retry>"),
				new CoreAssetSettingMessage(id, 36) });
		// The task is built here rather than through the controller, so the parse script can hand
		// it to a TimeoutTask.
		FileTransferTask task = new FileTransferTask(controller, listener, localFile(), null, true);
		long[] fired = new long[1];
		bts.script(ParseRequestMessage.class, (id, request) -> {
			fired[0] = System.currentTimeMillis();
			new TimeoutTask(task, id).actionPerformed(null);
			return new BtsMessage[0];
		});

		task.start();

		assertEquals("transferCompleted", listener.next());
		assertEquals("parseFailed 68", listener.next());
		// The elapsed time stays below the connection's default timeout, which shows the failure
		// came from the forced TimeoutTask and not from waiting out the default.
		assertTrue(System.currentTimeMillis() - fired[0] < BTSConnectionImpl.DEFAULT_TIMEOUT_MS);
	}

	/**
	 * Turns each CommissioningListener callback into one string; unlike RecordingListener, next
	 * returns null on timeout instead of asserting.
	 */
	private static class Recorder implements CommissioningListener {

		private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		String next() throws InterruptedException {
			return calls.poll(5, TimeUnit.SECONDS);
		}

		public void onBtsInfoFailed(int code) {
			calls.add("btsInfoFailed " + code);
		}

		public void onBtsInfoReceived(List<FileTransferRequest> files) {
			calls.add("received " + files);
		}

		public void onFileTransferFailed(int code) {
			calls.add("transferFailed " + code);
		}

		public void onFileTransferCompleted() {
			calls.add("transferCompleted");
		}

		public void onParseCompleted() {
			calls.add("parseCompleted");
		}

		public void onParseFailed(int code) {
			calls.add("parseFailed " + code);
		}
	}
}
