/*
 * Runs one licence download against the BTS in the background. It opens a file-transfer session
 * rooted at the licence file's directory and sends a download request naming the file, this side's
 * IP address and the session credentials. It then waits for the BTS's acknowledgement and a final
 * mode reply. Every outcome is reported to the scenario's listener with the file path and, on
 * failure, a numeric code, and the session is closed on every path once it exists. The scenario
 * supplies the connection, logger, listener and message type, while the scenario id created here
 * is shared with cleanup, which deletes it.
 */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.DownloadRequest;
import com.nokia.em.bts.coreasset.message.ExtendedModeNodeParser;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferSession;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import java.io.File;

class LicenceDownloadTask extends AsyncTask {

	/**
	 * Log texts used by index at the call sites below; index 8 is appended after the unrecognised
	 * mode value.
	 */
	private static final String[] MESSAGES = { decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("") };

	final LicenceScenario3 scenario;
	/**
	 * Stays -1 until doWork creates a scenario; cleanup deletes whatever value is held, so it
	 * still passes -1 if doWork ended before creation, as in snapshot mode.
	 */
	int scenarioId = -1;

	LicenceDownloadTask(LicenceScenario3 scenario) {
		super();
		this.scenario = scenario;
	}

	// reverses the XOR obfuscation of the string constants
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats with period five, so index 7 takes 7 % 5 = 2 and is XORed with 67;
			// the result is interned.
			switch (i % 5) {
			case 0:
				key = 64;
				break;
			case 1:
				key = 10;
				break;
			case 2:
				key = 67;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 52;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Returns true only in snapshot mode or when the BTS reports mode 36; every other path returns
	 * false after notifying the listener.
	 */
	protected Object doWork() {
		// Nothing is sent in snapshot mode, yet the listener is still told the download failed
		// with code 10.
		if (CoreAssetFactory.isSnapshotMode()) {
			scenario.logger.debug(MESSAGES[0]);
			scenario.listener.downloadFailed(scenario.filePath, 10);
			return true;
		}
		FileTransferSession session = null;
		try {
			String localIPAddress = scenario.connection.getLocalIPAddress();

			File licenceFile = new File(scenario.filePath);
			scenarioId = scenario.connection.createScenario();
			session = scenario.connection.getFileTransferFactory().createSession();
			// The session root is the licence file's parent directory, and the request below
			// carries only the file name, so the file is addressed relative to that root.
			session.open(new FileTransferCallback(), licenceFile.getParent());
			FileTransferRequest pppFileRequest = new FileTransferRequest(licenceFile.getName(), localIPAddress, session.getUserName(), session.getPassword()
					.toCharArray());

			try {
				// Any port other than 21 is appended directly after the host string; failing to
				// read the port reports code 6 and closes the session.
				int result = session.getPort();
				if (result != 21)
					pppFileRequest.setHost(pppFileRequest.getHost() + "" + result);
			} catch (Exception e) {
				scenario.listener.downloadFailed(scenario.filePath, 6);
				scenario.logger.error(MESSAGES[1], e);
				session.close();
				return false;
			}

			// send the download request
			DownloadRequest dr = new DownloadRequest(scenarioId, pppFileRequest, scenario.messageType);
			scenario.connection.sendToBTS(dr);

			// The first reply must be an ErrorMessage: success leads to a second receive on the
			// same scenario id, a failed one to requestRejected, and any other reply, including
			// null, to code 5.
			BtsMessage msg = scenario.connection.receiveFromBTS(scenarioId);
			if (msg instanceof ErrorMessage) {
				ErrorMessage msgParsed = (ErrorMessage) msg;
				if (msgParsed.isSuccess()) {
					scenario.listener.requestAcknowledged(scenario.filePath);
					msg = scenario.connection.receiveFromBTS(scenarioId);

					if (msg instanceof ExtendedModeNodeParser) {
						ExtendedModeNodeParser erMessage = (ExtendedModeNodeParser) msg;
						int modeReceived = erMessage.getMode();
						// map the mode reported by the BTS to the listener's failure code
						switch (modeReceived) {
						// Mode 36 is the only accepting path and returns early; the listed modes
						// map to codes 1, 3, 4, 7, 8 and 12 (mode 79 gives 3), and unknown modes
						// are logged and map to 5.
						case 36:
							scenario.listener.downloadAccepted(scenario.filePath);
							session.close();
							return true;
						case 77:
							scenario.listener.downloadFailed(scenario.filePath, 1);
							break;
						case 79:
							scenario.listener.downloadFailed(scenario.filePath, 3);
							break;
						case 80:
							scenario.listener.downloadFailed(scenario.filePath, 4);
							break;
						case 82:
							scenario.listener.downloadFailed(scenario.filePath, 7);
							break;
						case 83:
							scenario.listener.downloadFailed(scenario.filePath, 8);
							break;
						case 139:
							scenario.listener.downloadFailed(scenario.filePath, 12);
							break;
						default:
							scenario.logger.debug(MESSAGES[2] + modeReceived + MESSAGES[8]);
							scenario.listener.downloadFailed(scenario.filePath, 5);
							break;
						}
						// Shared exit for every non-accepting mode, so each case above only has to
						// report its code.
						session.close();
						return false;
					} else {
						scenario.listener.downloadFailed(scenario.filePath, 5);
						scenario.logger.debug(MESSAGES[3]
								+ (msg == null ? null : msg.getClass()) + MESSAGES[5]);
						session.close();
						return false;
					}
				} else {
					scenario.listener.requestRejected(scenario.filePath);
					scenario.logger.debug(MESSAGES[4] + msgParsed.getErrorText());
					session.close();
					return false;
				}
			} else {
				scenario.logger.error(MESSAGES[7]);
				scenario.listener.downloadFailed(scenario.filePath, 5);
				session.close();
				return false;
			}
		} catch (Exception e) {
			// session is still null if the exception came before createSession, so only a created
			// session is closed; any such exception reports code 9.
			if (session != null)
				session.close();
			scenario.logger.error(MESSAGES[6] + e.getMessage());
			scenario.listener.downloadFailed(scenario.filePath, 9);
			return false;
		}
	}

	@Override
	protected void cleanup() {
		// Removes the scenario id recorded by doWork, which is still -1 if creation never
		// happened.
		scenario.connection.deleteScenario(scenarioId);
	}
}
