/*
 * Background task that creates a scenario on the BTS for a BtsTestScenario and acts on the first
 * reply. doWork allocates a scenario id, sends a ScenarioCreateMessage, tells the listener the
 * scenario started, then reads one reply for that id. Transfer type 34 starts a file transfer and
 * passes the resulting file to listener.fileReady. Any other transfer type becomes a listener
 * status. cleanup releases the id on the connection and clears the owner's started flag.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ScenarioCreateMessage;
import com.nokia.em.bts.coreasset.message.AssetTransferMessage;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import java.io.File;

class ScenarioWorker extends AsyncTask {

	final BtsTestScenario scenario;

	ScenarioWorker(BtsTestScenario scenario) {
		this.scenario = scenario;
	}

	@Override
	protected Object doWork() {
		// In snapshot mode it returns before any connection call, so no scenario is created and
		// scenarioId keeps its previous value.
		if(CoreAssetFactory.isSnapshotMode()) {
			scenario.log.debug(MESSAGES[5]);
			scenario.listener.setStatus(85);
			return true;
		}
		
		if (scenario.connection != null) {
			// The id is stored on the shared scenario so cancel() and cleanup() address the same
			// scenario.
			scenario.scenarioId = scenario.connection.createScenario();
		} else {
			scenario.log.error(MESSAGES[3]);
			scenario.listener.setStatus(-1);
			return false;
		}
		
		scenario.connection.sendToBTS(new ScenarioCreateMessage(scenario.scenarioId, 
				scenario.fileName, scenario.cellId, 
				scenario.target));
		scenario.listener.scenarioStarted();
		
		// Only this single reply is read, and its type decides every outcome below.
		BtsMessage answer = scenario.connection.receiveFromBTS(scenario.scenarioId);
		
		if (answer instanceof AssetTransferMessage) {
			AssetTransferMessage atm = (AssetTransferMessage) answer;
			if (atm.getTransferType() == 34) {
				// Do file transfer
				FileTransferRequest request = atm.getTransferInfo();
				FileTransfer fileTransfer = null;
				
				File fileToSent = null;
				
				try {
					// The null check comes first, so getFileName is never called on a missing
					// request. A missing or rejected request is replaced by one whose path is the
					// scenario's fileName.
					if (request == null || request.getFileName().equals(MESSAGES[7]) ||
							request.getPath().equals(MESSAGES[2])) {
						// No usable request from the BTS: build one for the scenario file
						FileTransferRequest ftr = ScenarioFiles.createTransferRequest();
						ftr.setPath(scenario.fileName);
						fileTransfer = scenario.connection.getFileTransferFactory().createTransfer();
						fileTransfer.setRequest(ftr);
						fileToSent = fileTransfer.start(new FileTransferCallback());
					}
					else {
						// The BTS request is used unchanged. The FileRequestMessage naming its
						// file is sent only after start() has returned.
						fileTransfer = scenario.connection.getFileTransferFactory().createTransfer();
						fileTransfer.setRequest(request);
						fileToSent = fileTransfer.start(new FileTransferCallback());
						scenario.connection.sendToBTS(new FileRequestMessage(
								scenario.scenarioId, new String[] {request.getFileName()}));
					}
				}
				catch (Exception ioe) {
					scenario.listener.setStatus(7);
					scenario.log.error(MESSAGES[4]);
					return false;
				}
				// A null file from start() is treated like an exception, with the same status 7.
				if (fileToSent != null) {
					scenario.listener.fileReady(fileToSent);
				}
				else {
					scenario.listener.setStatus(7);
					scenario.log.error(MESSAGES[1]);
					return false;
				}
				
			}
			else {
				// Type 41 maps to status 5, 42 to status 8 and any other type to -1, and all of
				// them still return true.
				switch (atm.getTransferType()) {
					case 41 :
						scenario.listener.setStatus(5);
						break;
					case 42 :
						scenario.listener.setStatus(8);
						break;
					default :
						scenario.listener.setStatus(-1);
						break;
				}
			}
		}
		else {
			// Any reply that is not an AssetTransferMessage lands here. A null reply appears as
			// "null" in the log text.
			scenario.log.error(
					MESSAGES[6] + answer + MESSAGES[0]);
			scenario.listener.setStatus(-1);
			return false;
		}
		return true;
	}
	
	
	@Override
	protected void cleanup() {
		if (scenario.connection != null) {
			// This runs even after snapshot mode, when no scenario was created by this task.
			scenario.connection.deleteScenario(scenario.scenarioId);
		}
		// Resetting started is what lets BtsTestScenario.start() run again without throwing.
		scenario.started = false;
	}

	private static final String[] MESSAGES;
	
	// Decodes the XOR-obfuscated message texts.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "" };
		MESSAGES = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				// This uses the same five-position key cycle as BtsTestScenario with different key
				// values, so position 3 gives key 82.
				switch (pos % 5) {
				case 0:
					key = 117;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 82;
					break;
				default:
					key = 40;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			MESSAGES[index] = new String(chars).intern();
		}
	}
}
