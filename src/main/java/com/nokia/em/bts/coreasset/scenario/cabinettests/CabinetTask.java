/*
 * CabinetTask carries out the scenario for a CabinetScenario. doWork creates a scenario id, sends
 * the start message and waits for a result. On code 34 it fetches a file by file transfer, parses
 * its XML into entries, registers the test and notifies the listener. It then handles BTS replies
 * until a completion message or a null reply. cleanup deletes the scenario on the connection and
 * clears stopRequested and started, so the scenario can be started again.
 */
package com.nokia.em.bts.coreasset.scenario.cabinettests;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCompleteMessage;
import com.nokia.em.bts.coreasset.message.CabinetListMessage;
import com.nokia.em.bts.coreasset.scenario.btstests.BtsTestEntry;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferException;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import com.nokia.em.poseidon.util.timer.TimerService;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Our scenario task.
 */
 class CabinetTask extends AsyncTask {


/**
 * {@inheritDoc}
 */
protected Object doWork() {
	boolean trapped = CabinetScenario.trapFlag;
	
final CabinetScenario instance = outer;

	// In snapshot mode no scenario is created or sent; the listener gets 85 and the result is
	// true.
	if (CoreAssetFactory.isSnapshotMode()) {
	CabinetScenario.log.debug(lookupTable[2]);
	instance.listener.onStatus(85);
	return true;
	}
	// This id keys every later send and receive, and the registry entry.
	instance.scenarioId = instance.connection.createScenario();

	instance.connection.sendToBTS(new ScenarioStartMessage3(instance.scenarioId,instance.scenarioName,instance.configSummary,instance.messageTarget));
	// A first reply that is not a ScenarioResultMessage skips to the end and reports 62 if a stop
	// was requested, otherwise 28.
	final BtsMessage response = instance.connection.receiveFromBTS(instance.scenarioId);

	if (response instanceof ScenarioResultMessage) {
			  final ScenarioResultMessage resultMessage = (ScenarioResultMessage) response;
			  FileTransferRequest fileRequest = null;
			  List<CabinetEntry> entries = null;
			  long timestamp = 0L;
			  
				  // Only code 34 continues; reportStatus reports 42, 60, 62 and 27 as themselves
				  // and other codes as -1.
				  if (resultMessage.getResultCode() != 34) {
					  instance.reportStatus(resultMessage.getResultCode());
					  return false;
				  } else {
						  timestamp = resultMessage.getTimestamp();
						  fileRequest = resultMessage.getFileRequest();
							try {
								final FileTransfer fileTransfer = instance.connection.getFileTransferFactory().createTransfer();
								fileTransfer.setRequest(fileRequest);
								// The transfer's returned file is parsed from its absolute path,
								// and its root element feeds parseScenarios.
								final Element element = FileUtil.parseXml(fileTransfer.start(new FileTransferCallback()).
								getAbsolutePath());
								entries = CabinetScenario.parseScenarios(element);
							}
							catch (final FileTransferException fileTransferException) {
								CabinetScenario.log.error(lookupTable[4]);
								instance.listener.onStatus(81);

								return false;
							}
							catch (Exception e) {
								CabinetScenario.log.error(lookupTable[0] + e.getMessage());
								instance.listener.onStatus(-1);
								return false;
							}
							if(instance.stopRequested) {
								instance.listener.onStatus(62);
								return false;
							}
							// Registering before the listener is notified means a later cancel
							// finds the entry and skips interruptScenario.
							instance.btsTests.add(new BtsTestEntry(instance.scenarioName, instance.scenarioId, true));
							instance.listener.onStart(timestamp, entries);
							instance.connection.sendToBTS(new FileRequestMessage(instance.scenarioId, new String[] { fileRequest.getFileName()}));

							// No timer is scheduled unless the timeout is positive; 30 seconds
							// becomes 30000 ms.
							if (instance.timeoutSeconds > 0) {
								TimerService.getInstance().schedule(
								new ScenarioTimeoutTask(this), instance.timeoutSeconds * 1000, 1);
							}

							// With trapFlag clear, entry lists and result codes loop back at once,
							// and other non-null reply types are ignored.
							while (true) {
								final BtsMessage reply = instance.connection.receiveFromBTS(instance.scenarioId);

								if (reply instanceof CabinetListMessage) {
									final CabinetListMessage cabinetListMessage = (CabinetListMessage) reply;
									instance.dispatchEntries(cabinetListMessage);

									if (!trapped)
									continue;
								}

								if (reply instanceof ScenarioCompleteMessage) {
									final ScenarioCompleteMessage completeMessage = (ScenarioCompleteMessage) reply;
									
									instance.listener.onComplete(completeMessage.getDuration());
									instance.btsTests.remove(instance.scenarioId);
									return true;
								}

								if (reply instanceof ResultCodeMessage) {
									final ResultCodeMessage codeMessage = (ResultCodeMessage) reply;
									instance.listener.onResultCode(codeMessage.getStatusCode());

									if (!trapped)
									continue;
								}

								// A null reply ends the loop as an abort with code 37. The result
								// is still true, and the registry entry is removed first.
								if (reply == null) {
									instance.btsTests.remove(instance.scenarioId);
									instance.listener.onAbort(37);

									return true;
								}
							}
				}
	}
	if (instance.stopRequested) {
	CabinetScenario.log.error(lookupTable[1]);
	instance.listener.onStatus(62);
	// With trapFlag set, both 62 and 28 are reported.
	if (!trapped) {
	return false;
	}
	}
	CabinetScenario.log.error(lookupTable[3]);
	instance.listener.onStatus(28);
	
	return false;
	}

/**
 * {@inheritDoc}
 */
@Override
protected void cleanup() {
	final CabinetScenario instance = outer;
	
	// Uses the id from doWork. Resetting started afterwards lets CabinetScenario.start run again.
	instance.connection.deleteScenario(instance.scenarioId);
	instance.stopRequested = false;
	instance.started = false;
}

private static final String[] lookupTable;

 /**
  * Gives the task access to the scenario's connection, listener, flags and registry, all through
  * package-visible fields.
  */
 final CabinetScenario outer;

/**
 * CTor.
 */
 CabinetTask (final CabinetScenario outer) {
	super();
	this.outer = outer;
}

	static {
		
		String[] strings = new String[5];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		lookupTable = strings;
}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(final String encoded) {
		// Uses the same position-modulo-5 XOR scheme as CabinetScenario but with different keys;
		// position 4 uses key 36.
		final char[] chars = encoded.toCharArray();
		int index = 0;
		while(index < chars.length) {
			int key;
			switch(index % 5) {
			case 0:
				key = 100;
				break;
			case 1:
				key = 81;
				break;
			case 2:
				key = 34;
				break;
			case 3:
				key = 104;
				break;
			default:
				key = 36;
				break;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}
};
