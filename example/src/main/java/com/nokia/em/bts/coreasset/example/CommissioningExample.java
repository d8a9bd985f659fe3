/*
 * Runs a commissioning scenario end to end against the BtsStandIn behind a connection from
 * CoreAssetFactory. main first writes commissioning.xml into a temporary folder handed to the
 * BtsStandIn. It then scripts the reply to a BtsInfoRequest, and only after that starts the
 * scenario, so the script is in place before the request goes out. The listener prints each call,
 * and failed or finished releases the latch that main waits on.
 */
package com.nokia.em.bts.coreasset.example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.scenario.commissioning.CommissioningListener;
import com.nokia.em.bts.coreasset.scenario.commissioning.CommissioningScenario;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsInfoRequest;
import com.nokia.em.bts.rp.master.message.BtsInfoResponse;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.time.TimeListener;

/**
 * The library's example: opens a connection to the BTS stand-in, scripts its answer to the BTS info
 * request (an acknowledgement, then the info with one file) and runs a commissioning scenario,
 * printing each call of its listener.
 */
public class CommissioningExample {

	public static void main(String[] args) throws Exception {
		BtsConnection connection = CoreAssetFactory.createConnection(new TimeListener() {
		});

		// The cast holds only when the factory returns a BTSConnectionImpl; otherwise a
		// ClassCastException ends main before anything is scripted.
		BtsStandIn bts = ((BTSConnectionImpl) connection).getBts();
		File btsFolder = Files.createTempDirectory("bts").toFile();
		File btsFile = new File(btsFolder, "commissioning.xml");
		Files.write(btsFile.toPath(), "<commissioning/>".getBytes("UTF-8"));
		// deleteOnExit removes paths in reverse order of registration, so the folder, registered
		// first, is deleted last, after its file.
		btsFolder.deleteOnExit();
		btsFile.deleteOnExit();
		// The same file name directly under java.io.tmpdir is also marked for deletion when the
		// JVM exits.
		new File(System.getProperty("java.io.tmpdir"), btsFile.getName()).deleteOnExit();
		bts.setFolder(btsFolder);
		// Each BtsInfoRequest gets two messages carrying the request's id: an ErrorMessage
		// wrapping an ack whose success is true, then a BtsInfoResponse with the value 1 and a
		// one-element list naming the file written above.
		bts.script(BtsInfoRequest.class, (id, request) -> {
			FileTransferRequest file = new FileTransferRequest();
			file.setFileName("commissioning.xml");
			return new BtsMessage[] { new ErrorMessage(id, xml("<ack><success>true</success></ack>")),
					new BtsInfoResponse(id, 1, Collections.singletonList(file)) };
		});

		// With a count of one, whichever of failed or finished comes first releases main; a later
		// countDown leaves the count at zero.
		final CountDownLatch done = new CountDownLatch(1);
		new CommissioningScenario(new CommissioningListener() {
			public void failed(int code) {
				System.out.println("failed(" + code + ")");
				done.countDown();
			}

			public void finished() {
				System.out.println("finished()");
				done.countDown();
			}

			public void fileFinished(String name) {
				System.out.println("fileFinished(" + name + ")");
			}

			public void fileReceived(String name) {
				System.out.println("fileReceived(" + name + ")");
			}

			public void fileFailed(String message, String name) {
				System.out.println("fileFailed(" + message + ", " + name + ")");
			}
		}, connection).start();
		// If neither callback comes, await gives up after ten seconds and main returns anyway.
		done.await(10, TimeUnit.SECONDS);
	}

	private static org.w3c.dom.Node xml(String text) throws Exception {
		// Parses the UTF-8 bytes with a new default DocumentBuilder and returns the root element;
		// malformed text throws out to the caller.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
	}
}
