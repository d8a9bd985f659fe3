/*
 * Checks FileDownloadScenario, which asks the BTS for a file list, fetches the listed files into a
 * local folder, sends a file request for the fetched ones, and reports on the way. The start
 * request is answered by a scripted FileListMessage, and the files are served from a temporary
 * folder written by each test. Every listener callback is recorded in Calls as a name and its
 * arguments, and the tests read them back in order. Further tests cover rejection, empty lists, a
 * retry on one status, timeouts with and without a connected BTS, and a connection that refuses to
 * send.
 */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.StartScenarioMessage;
import com.nokia.em.bts.coreasset.scenario.Calls;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.message.FileListMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class FileDownloadScenarioTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Calls calls = new Calls();
	private final ScenarioListener listener = new ScenarioListener() {
		public void report(int code) {
			calls.add("report", code);
		}

		public void reportFile(String name) {
			calls.add("file", name);
		}

		// The two-argument failure callback records only the file name. The three-argument one
		// records the code as well.
		public void reportFile(String message, String name) {
			calls.add("failed", name);
		}

		public void reportFile(String message, String name, int code) {
			calls.add("failed", name, code);
		}

		public void reportFileReceived(String name) {
			calls.add("received", name);
		}

		public void reportComplete() {
			calls.add("complete");
		}
	};

	@After
	public void leaveSnapshotMode() {
		CoreAssetFactory.setSnapshotEnabled(false);
	}

	/**
	 * Builds a listing entry of type log and subtype text. The content passed in decides how the
	 * entry is handled: "c" makes it fetched from the BTS, while "" makes it reported at once
	 * without being fetched (b.log below).
	 */
	private static FileTransferRequest file(String name, String content) {
		FileTransferRequest file = new FileTransferRequest(name, null, null, null);
		file.setFileName(name);
		file.setType("log");
		file.setSubType("text");
		file.setContent(content.toCharArray());
		return file;
	}

	/**
	 * The scripted start reply is a single FileListMessage with the given status and files, in the
	 * order given.
	 */
	private void listing(int status, FileTransferRequest... files) {
		bts.script(StartScenarioMessage.class,
				(id, request) -> new BtsMessage[] { new FileListMessage(id, status, Arrays.asList(files), true) });
	}

	@Test
	public void theListedFilesWithContentAreFetchedThenRequested() throws Exception {
		File btsFolder = folder.newFolder();
		Files.write(new File(btsFolder, "a.log").toPath(), "alarms".getBytes("UTF-8"));
		Files.write(new File(btsFolder, "c.log").toPath(), "events".getBytes("UTF-8"));
		bts.setFolder(btsFolder);
		File local = folder.newFolder();
		// missing.log has content but no file on the BTS, and it gives no call before a.log. a.log
		// and c.log are received and then reported, and b.log, which has no content, is reported
		// in between without being received.
		listing(36, file("missing.log", "c"), file("a.log", "c"), file("b.log", ""), file("c.log", "c"));
		// The file request is acknowledged with an empty body, and after that the download
		// completes.
		bts.script(FileRequestMessage.class, (id, request) -> new BtsMessage[] { Calls.ack(id, "") });

		new FileDownloadScenario(connection, listener, 7, "/logs", local).start();

		assertEquals("received a.log", calls.next());
		assertEquals("file a.log", calls.next());
		assertEquals("file b.log", calls.next());
		assertEquals("received c.log", calls.next());
		assertEquals("file c.log", calls.next());
		assertEquals("complete", calls.next());
		assertEquals("alarms", new String(Files.readAllBytes(new File(local, "a.log").toPath()), "UTF-8"));
		// Request 0 is the start request. The file request that follows names only the two files
		// that were actually fetched.
		FileRequestMessage requested = (FileRequestMessage) bts.getRequests().get(1);
		assertArrayEquals(new String[] { "a.log", "c.log" }, requested.getFileNames());
	}

	@Test
	public void aFileThatFailsToCopyLeavesTheNextFilesNameRight() throws Exception {
		File btsFolder = folder.newFolder();
		Files.write(new File(btsFolder, "a.log").toPath(), "alarms".getBytes("UTF-8"));
		Files.write(new File(btsFolder, "c.log").toPath(), "events".getBytes("UTF-8"));
		bts.setFolder(btsFolder);
		File local = folder.newFolder();
		// A directory named a.log with a child in it stands where a.log would be written, so
		// storing a.log fails. c.log must still be reported under its own name.
		new File(local, "a.log/kept").mkdirs();
		listing(36, file("a.log", "c"), file("c.log", "c"));
		bts.script(FileRequestMessage.class, (id, request) -> new BtsMessage[] { Calls.ack(id, "") });

		new FileDownloadScenario(connection, listener, 7, "/logs", local).start();

		assertEquals("failed a.log", calls.next());
		assertEquals("received c.log", calls.next());
		assertEquals("file c.log", calls.next());
		assertEquals("complete", calls.next());
	}

	@Test
	public void aRejectionAnEmptyListOrTheSnapshotModeAreReported() throws Exception {
		bts.script(StartScenarioMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		new FileDownloadScenario(connection, listener, 7).start();
		// A rejected start reports 68.
		assertEquals("report 68", calls.next());

		// A listing with status 36 but no files reports 66.
		listing(36);
		new FileDownloadScenario(connection, listener, 7).start();
		assertEquals("report 66", calls.next());

		CoreAssetFactory.setSnapshotEnabled(true);
		new FileDownloadScenario(connection, listener, 7).start();
		assertEquals("report 85", calls.next());
	}

	@Test
	public void anEmptyListOfCode27IsAskedForAgain() throws Exception {
		listing(27);
		// With status 27 and an empty list, and these constructor arguments, the scenario sends
		// the start request a second time before it reports 66.
		new FileDownloadScenario(connection, listener, 7, DestinationType.BTS, 2, 1).start();

		assertEquals("report 66", calls.next());
		assertEquals(2, bts.getRequests().size());
	}

	@Test
	public void noReplyWithinTheTimeOutDependsOnTheConnection() throws Exception {
		// No start script is set, so the BTS never answers. With the 50 ms timeout the result is
		// 28 while the BTS counts as connected, and 87 after it is marked disconnected.
		new FileDownloadScenario(connection, listener, 7, 50, DestinationType.BTS).start();
		assertEquals("report 28", calls.next());

		connection.setBTSConnected(false);
		new FileDownloadScenario(connection, listener, 7, 50, DestinationType.BTS).start();
		assertEquals("report 87", calls.next());
	}

	@Test
	public void aRequestTheConnectionRefusesFails() throws Exception {
		// A connection that refuses every send ends the scenario with 37, and soon() finding
		// nothing shows that no further call follows.
		BTSConnectionImpl refusing = new BTSConnectionImpl(null, false) {
			public boolean sendToBTS(BtsMessage message) {
				return false;
			}
		};
		new FileDownloadScenario(refusing, listener, 7, "/logs").start();
		assertEquals("report 37", calls.next());
		assertNull(calls.soon());

		// This connection sends everything except the file request, so the empty b.log is reported
		// before the refused file request ends the run with 37.
		BTSConnectionImpl refusingTheFileRequest = new BTSConnectionImpl(null, false) {
			public boolean sendToBTS(BtsMessage message) {
				return !(message instanceof FileRequestMessage) && super.sendToBTS(message);
			}
		};
		refusingTheFileRequest.getBts().script(StartScenarioMessage.class, (id, request) -> new BtsMessage[] {
				new FileListMessage(id, 36, Arrays.asList(file("b.log", "")), true) });
		new FileDownloadScenario(refusingTheFileRequest, listener, 7, "/logs").start();
		assertEquals("file b.log", calls.next());
		assertEquals("report 37", calls.next());
		assertNull(calls.soon());
	}
}
