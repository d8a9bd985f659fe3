/*
 * Sends one local file to a BTS and reports the outcome to a ScenarioCallback. start() runs
 * FileTransferTask in the background. The task copies the file to a temporary location, opens a
 * file transfer session, sends a FileListMessage and waits for the BTS reply, then maps that reply
 * to a listener call. When a snapshot id, directory name and file name are all given, a
 * SnapshotSaver is also registered. It later copies the temporary file that the task stored in
 * tempFile, so it relies on the task having run first.
 */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import org.apache.log4j.Logger;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferSession;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.message.FileListMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.snapshot.SnapshotContext;
import com.nokia.em.bts.rp.master.snapshot.SnapshotSavable;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.poseidon.services.snapshot.SnapshotService.SnapshotLevel;
import com.nokia.em.poseidon.util.file.FileUtils;

/**
 * Does a 'File Transfer Scenario'.<BR>
 * Copies the file to a temporary location, opens an FTP session for it, sends
 * the file list message to the BTS and waits for the BTS reply. The result is
 * reported to the scenario callback.
 */
public class FileTransferScenario implements Scenario {

	/**
	 * Runs on an AsyncTask and reads the outer scenario's fields; doWork returns true on success
	 * and false on every failure path.
	 */
	class FileTransferTask extends AsyncTask {

		final FileTransferScenario scenario;

		FileTransferTask(FileTransferScenario outer) {
			scenario = outer;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.nokia.em.bts.rp.master.tool.AsyncTask#doWork()
		 */
		@Override
		protected Object doWork() {
			// In snapshot mode nothing is copied or sent: the listener gets code 85 with detail -1
			// and the task reports success.
			if (CoreAssetFactory.isSnapshotMode()) {
				logger.debug(SNAPSHOT_MODE_MESSAGE);
				listener.notifyResult(85,
						-1, "");
				return true;
			}
			try {
				// The connection's own local address is the FTP host written into the request.
				String ftpServerIp = connection.getLocalIPAddress();

				File from = new File(filePath);
				// The temporary path is the base directory from the system property,
				// CoreAssetFactory.DEFAULT_CONFIG_KEY and fileName, joined in that order.
				tempFile = new File(System.getProperty(BASE_DIR_PROPERTY)
						+ CoreAssetFactory.DEFAULT_CONFIG_KEY + fileName);
				// The destination is passed first, the same order saveSnapshot uses.
				FileUtils.copyFile(tempFile, from);
				// The copy must outlive this task so SnapshotSaver can copy it later, so it is
				// removed only at JVM exit.
				tempFile.deleteOnExit();

				int scenarioId = connection.createScenario();

				// Open ftp session
				FileTransferSession ftpSession = connection
						.getFileTransferFactory().createSession();
				// The session serves the source file's parent directory, and the request names the
				// source file, not the temporary copy.
				ftpSession.open(new FileTransferCallback(),
						from.getParent());
				FileTransferRequest request = new FileTransferRequest(
						from.getName(), ftpServerIp, ftpSession.getUserName(),
						ftpSession.getPassword().toCharArray());

				try {
					int port = ftpSession.getPort();

					// a port other than 21 is appended to the address
					if (port != 21)
						request.setHost(request.getHost() + ""
								+ port);
				} catch (Exception ex) {
					// A port failure ends the task with false and makes no listener call.
					logger.error(PORT_ERROR_MESSAGE, ex);
					return false;
				}
				// Start the FTP transfer

				FileListMessage requestMsg;
				// The message variant is chosen by precedence: a fixed size other than -1 wins
				// over checksumming, and that variant carries no nodeType.
				if (fixedSize != -1) {
					requestMsg = new FileListMessage(scenarioId, request, btsId,
							fixedSize);
				} else if (checksumEnabled) {
					requestMsg = new FileListMessage(scenarioId, request, btsId,
							computeChecksum(from), nodeType);
				} else {
					requestMsg = new FileListMessage(scenarioId, request, btsId,
							nodeType);
				}

				// Send file list for transferring to BTS
				connection.sendToBTS(requestMsg);

				// Wait for reply from BTS
				BtsMessage reply = connection.receiveFromBTS(scenarioId,
						receiveTimeout);
				connection.deleteScenario(scenarioId);

				// Check reply content
				if (reply instanceof FileRequestMessage) {
					FileRequestMessage replyMsg = (FileRequestMessage) reply;
					int replyCode = replyMsg.getReplyCode();
					// Reply code 36 is reported as a completed transfer. Any other code is passed
					// to notifyResult together with the BTS detail code and text.
					if (replyCode == 36) {
						listener.notifyTransferred(filePath, replyMsg
								.getDetailCode(), replyMsg.getDetailText());
						ftpSession.close();
						logger.debug(TRANSFER_DONE_MESSAGE
								+ filePath);
						return true;
					} else {
						logger
								.debug(REPLY_CODE_MESSAGE
										+ replyCode);
						listener.notifyResult(replyCode, replyMsg
								.getDetailCode(), replyMsg.getDetailText());
						ftpSession.close();
						return false;
					}
				} else if (reply instanceof RejectMessage) {
					logger.warn(REJECTED_MESSAGE);
					listener.notifyResult(68, -1, "");
					ftpSession.close();
					return false;
				} else {
					// Reply is not FileRequestMessage
					logger
							.error(UNEXPECTED_REPLY_MESSAGE);
					// This branch also covers a null reply, which is reported with code 28.
					listener.notifyResult(28,
							-1, "");
					ftpSession.close();
					return false;
				}
			} catch (Exception e) {
				// Any exception in the copy, session, send or receive steps is reported as code
				// 30, and the task then falls through to return false.
				logger.error(EXCEPTION_MESSAGE + e.getMessage());
				listener.notifyResult(30,
						-1, "");
			}

			return false;
		}
	}

	/**
	 * Delegate class for snapshot saving.
	 * 
	 */
	protected class SnapshotSaver implements SnapshotSavable {
		public void cancel(SnapshotContext context) {
			context.savingCancelled(this);
		}

		public int getSavingPriority() {
			return 2;
		}

		/**
		 * The level is ignored; the only task is the one keyed by snapshotId, which saveSnapshot
		 * starts and reports on.
		 */
		public Collection getSavingTasks(
				SnapshotLevel level) {
			List tasks = new ArrayList();
			tasks.add(snapshotId);
			return tasks;
		}

		public boolean isLocalisationRequired() {
			return false;
		}

		public void save(final String snapshotPath, final SnapshotLevel level,
				final SnapshotContext context) {
			// Copying runs on its own AsyncTask so save returns at once; completion is signalled
			// through the context.
			new AsyncTask() {
				protected Object doWork() {
					saveSnapshot(snapshotPath, context);
					return null;
				}
			}.start();
		}

		public void stopProcess(int reason) {
		}

		private void saveSnapshot(String path, SnapshotContext context) {

			try {
				// The task is started with status 7 and a TIMEOUT_MS limit of 10000 ms.
				context.startTask(snapshotId, 7,
						TIMEOUT_MS, isLocalisationRequired());
				File snapDir = new File(path + CoreAssetFactory.DEFAULT_CONFIG_KEY
						+ directoryName);
				// mkdir is false for a directory that already exists, so exists() lets the copy go
				// ahead in that case too.
				if (snapDir.mkdir() || snapDir.exists()) {

					String to = path + CoreAssetFactory.DEFAULT_CONFIG_KEY + directoryName + CoreAssetFactory.DEFAULT_CONFIG_KEY
							+ fileName;
					// Copies the tempFile stored by FileTransferTask; status 8 follows a
					// successful copy, and status 4 follows an uncreatable directory or any
					// exception.
					FileUtils.copyFile(new File(to), tempFile);
					context.reportStatus(snapshotId, 8,
							isLocalisationRequired());

				} else {
					context.reportStatus(snapshotId, 4,
							isLocalisationRequired());
				}
			} catch (Exception e) {
				context.reportStatus(snapshotId, 4,
						isLocalisationRequired());
				logger.error(SNAPSHOT_SAVE_ERROR_MESSAGE, e);
			}
			// Placed after the try/catch so the context is told saving finished on success and
			// failure alike.
			context.savingFinished(this);
		}
	}

	/** XOR masks of the stored strings below. */
	private static final char[] TASK_STRING_KEY = { 17, 15, 37, 122, 48 };

	private static final char[] SAVER_STRING_KEY = { 73, 97, 127, 87, 73 };

	/**
	 * Each message is produced once at class load; SAVER_STRING_KEY is used only for the saver's
	 * message.
	 */
	private static final String EXCEPTION_MESSAGE = unmask("", TASK_STRING_KEY);

	private static final String PORT_ERROR_MESSAGE = unmask("", TASK_STRING_KEY);

	private static final String UNEXPECTED_REPLY_MESSAGE = unmask("", TASK_STRING_KEY);

	private static final String TRANSFER_DONE_MESSAGE = unmask("", TASK_STRING_KEY);

	private static final String REPLY_CODE_MESSAGE = unmask("", TASK_STRING_KEY);

	private static final String BASE_DIR_PROPERTY = unmask("", TASK_STRING_KEY);

	private static final String SNAPSHOT_MODE_MESSAGE = unmask("", TASK_STRING_KEY);

	private static final String REJECTED_MESSAGE = unmask("", TASK_STRING_KEY);

	private static final String SNAPSHOT_SAVE_ERROR_MESSAGE = unmask("", SAVER_STRING_KEY);

	/**
	 * Removes the XOR mask from a stored string; the key is applied
	 * cyclically.
	 */
	private static String unmask(String text, char[] key) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			// The key repeats cyclically: with a 5-char key, index 7 uses key[2].
			chars[index] ^= key[index % key.length];
		}
		return new String(chars).intern();
	}

	private static final int TIMEOUT_MS = 10000;

	/**
	 * The lower bound is 2147483649, and both the upper bound and the modulus are 4294967296.
	 */
	private static final long CHECKSUM_LOWER_BOUND = ((long) Integer.MAX_VALUE) + 2, CHECKSUM_UPPER_BOUND = ((long) Integer.MAX_VALUE) * 2 + 2, CHECKSUM_MODULUS = ((long) Integer.MAX_VALUE) * 2 + 2;

	/**
	 * Computes the Adler-32 checksum of the given file. Values from
	 * CHECKSUM_LOWER_BOUND to CHECKSUM_UPPER_BOUND are reduced by
	 * CHECKSUM_MODULUS, which moves them into the negative range of a signed
	 * 32-bit value.
	 * 
	 * @param file
	 * @return the adjusted Adler-32 checksum of the file
	 * @throws IOException
	 */
	private long computeChecksum(File file) throws IOException {
		Adler32 adlerSum = new Adler32();
		CheckedInputStream adlerStream = new CheckedInputStream(
				new FileInputStream(file), adlerSum);

		int value;
		// Reading to end of stream feeds every byte through the Adler32 checksum.
		do {
			value = adlerStream.read();
		} while (value != -1);

		adlerStream.close();
		long result = adlerSum.getValue();
		// Example: a raw 4294967295 becomes -1 and 2147483649 becomes -2147483647, while
		// 2147483648 is outside the range and stays positive.
		if (result >= CHECKSUM_LOWER_BOUND && result <= CHECKSUM_UPPER_BOUND)
			result -= CHECKSUM_MODULUS;
		return result;
	}

	final BtsConnection connection;

	int btsId;

	final ScenarioCallback listener;

	final Logger logger;

	String filePath;

	boolean checksumEnabled;

	/**
	 * Written by FileTransferTask and read by SnapshotSaver.
	 */
	File tempFile;

	private String snapshotId;

	private String directoryName;

	/**
	 * Names both the temporary copy and the file inside the snapshot directory.
	 */
	String fileName;

	public FileTransferScenario(BtsConnection connection,
			ScenarioCallback listener, int btsId, String filePath,
			Boolean checksumEnabled) {

		// Without snapshot arguments no saver is registered; the receive timeout is -1 and
		// nodeType stays BTS.
		this(connection, listener, btsId, filePath, checksumEnabled, null, null,
				null, -1);
	}

	public FileTransferScenario(BtsConnection connection,
			ScenarioCallback listener, int btsId, String filePath,
			Boolean checksumEnabled, DestinationType dest) {

		this(connection, listener, btsId, filePath, checksumEnabled, null, null,
				null, -1);
		// Set after delegation, so it replaces the BTS default.
		nodeType = dest;
	}

	public FileTransferScenario(BtsConnection connection, ScenarioCallback listener,
			int btsId, String path, Boolean checksum, String snapshotId,
			String dirName, String name, long timeout) {

		logger = Logger.getLogger(getClass());

		this.connection = connection;
		this.btsId = btsId;
		this.listener = listener;
		this.filePath = path;
		// Unboxing means a null checksum flag throws NullPointerException here.
		checksumEnabled = checksum.booleanValue();

		// A saver is registered only when all three snapshot arguments are non-null.
		if (snapshotId != null && dirName != null && name != null) {
			this.directoryName = dirName;
			this.snapshotId = snapshotId;
			this.fileName = name;
			CoreAssetFactory.addSnapshotListener(new SnapshotSaver());
		}

		receiveTimeout = timeout;

		// The static count grows only while snapshots are enabled and is not decremented in this
		// class.
		if (CoreAssetFactory.snapshotEnabled) {
			++instanceCount;
		}
	}

	public FileTransferScenario(BtsConnection connection, ScenarioCallback listener,
			int btsId, String path, Boolean checksum, String snapshotId,
			String dirName, String name, long timeout, DestinationType dest) {
		this(connection, listener, btsId, path, checksum, snapshotId, dirName, name,
				timeout);
		nodeType = dest;
	}

	public FileTransferScenario(BtsConnection connection,
			ScenarioCallback listener, int btsId, String filePath,
			Boolean checksumEnabled, int fixedDataSize, int receiveTimeout) {

		this(connection, listener, btsId, filePath, checksumEnabled, null, null,
				null, receiveTimeout);

		// The fixed size is set after delegation; because it is not -1, it selects the fixed-size
		// message in doWork.
		fixedSize = fixedDataSize;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nokia.em.bts.coreasset.scenario.Scenario#cancel()
	 */
	@Override
	public boolean cancel() {
		// Returns true without stopping a task that is already running.
		return true;
	}

	/**
	 * Starts the file transfer scenario.
	 */
	@Override
	public void start() {
		// Each call starts a separate task with its own session and scenario id.
		new FileTransferTask(this).start();
	}

	int fixedSize = -1;

	public static int instanceCount = 0;

	long receiveTimeout;

	/**
	 * doWork reads this when it builds the message, so a setNodeType call after that point has no
	 * effect on the running transfer.
	 */
	BtsMessage.DestinationType nodeType = DestinationType.BTS;

	public DestinationType getNodeType() {
		return nodeType;
	}

	public void setNodeType(DestinationType nodeType) {
		this.nodeType = nodeType;
	}
}
