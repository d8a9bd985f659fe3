/*
 * Runs a remote self-test that first asks the base station for a code list, then receives files
 * and stores a digest of each through the ResultHandler. start launches a Runner task. execute
 * creates the scenario, sends the start message and waits up to five minutes for a reply. A
 * non-empty code list leads to awaitReply, which loops over file-list messages until the last one
 * sets done. The waiting flag and the lock monitor let cancel, on another thread, learn when a
 * blocking receive returns.
 */
package com.nokia.em.bts.coreasset.scenario.remoteselftest;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CodeListMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage;
import com.nokia.em.bts.coreasset.message.StartScenarioMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.TechLogFiles;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferException;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.FileListMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import java.io.File;

import org.apache.log4j.Logger;

public class RemoteSelfTestScenario implements Scenario {
	BtsConnection connection;

	private ResultHandler resultHandler;
	private ScenarioStartMessage request;
	private AsyncTask runner;
	private int scenarioId;
	boolean started;
	private boolean done;
	private Logger log = Logger.getLogger(RemoteSelfTestScenario.class);
	protected FileTransfer fileTransfer;
	/**
	 * Notified after each receive returns, so cancel can wait on it for the worker.
	 */
	private Object lock = new Object();
	/**
	 * True while the worker is blocked in receiveFromBTS. cancel checks it to decide whether to do
	 * a receive of its own first.
	 */
	private boolean waiting = false;
	protected final static int timeoutMillis = 30 * 1000;
	
	public RemoteSelfTestScenario(BtsConnection connection, ResultHandler resultHandler) {
		this.connection = connection;
		this.resultHandler = resultHandler;
		started = false;
	}
	
	@Override
	public void start() {
		if(started) throw new IllegalStateException(strings[2]);
		this.started = true;
		runner = new Runner(this);
		runner.start();
	}
	
	@Override
	public boolean cancel() {
		// Nothing runs before start, so cancel reports success at once.
		if(!started) return true;
		if(connection == null) {
			log.debug(strings[8]);
			return true;
		}
		// Any exception from cancelling the transfer is logged and ignored, so teardown of the
		// scenario continues.
		try {
			fileTransfer.cancel();
		} catch( Exception e ) {
			log.debug(strings[7], e);
		}
		
		// If the worker is not blocked on a receive, cancel drains one reply itself for up to 30 s
		// and wakes any waiter. With stage zero it then interrupts and deletes the scenario right
		// away.
		if( !waiting ) {
			waiting = true;
			connection.receiveFromBTS(scenarioId, RemoteSelfTestScenario.timeoutMillis);
			synchronized (lock ) {
				lock.notify();
			}
			waiting = false;
			if( RemoteSelfTestJob.stage == 0 ) {
				connection.interruptScenario(scenarioId);
				connection.deleteScenario(scenarioId);
				log.debug(strings[6]);
				return true;
			}
		}
			
		// Otherwise, or with a non-zero stage, it interrupts and waits up to 30 s for a notify on
		// lock, then interrupts again and deletes.
		synchronized (lock ) {
			try {
				connection.interruptScenario(scenarioId);
				lock.wait(RemoteSelfTestScenario.timeoutMillis);
			} catch (Exception e) {
				log.debug(strings[9], e);
			}
		}
		
		connection.interruptScenario(scenarioId);
		connection.deleteScenario(scenarioId);
		log.debug(strings[6]);
		return true;
	}
	
	protected Object execute() {
		int t_stage = RemoteSelfTestJob.stage;
		this.setScenarioId(connection.createScenario());
		this.request = new ScenarioStartMessage(getScenarioId());
		done = false;
		connection.sendToBTS(request);
		waiting = true;
		// Waits for up to 5*60*1000 = 300,000 ms. The waiting flag brackets the call so cancel can
		// tell the worker is blocked.
		BtsMessage response = connection.receiveFromBTS(this.getScenarioId(), 5*60*1000);
		waiting = false;
		synchronized (lock) { lock.notify(); }
		
		if (response instanceof CodeListMessage ) {
			CodeListMessage cl = (CodeListMessage)response;
			// An empty code list sets status 3 and skips the file phase.
			if( cl.getItems().isEmpty() ) {
				resultHandler.setStatus( 3 );
				return false;					
			}
			resultHandler.setItems(cl.getItems());			
			return awaitReply();
		} else if( response instanceof RejectMessage ) {
			resultHandler.setStatus( 1 );
			// a non-zero stage also reports the send failure
			if( t_stage != 0 )
				resultHandler.setStatus( 2 );
		} else { 
			// Any reply that is neither a code list nor a reject, null included, sets status 2.
			resultHandler.setStatus( 2 );	
		}
		
		// Only runs that did not get a code list reach here. With snapshots enabled each one
		// advances the shared stage by one (0 becomes 1), which changes later runs of both
		// classes.
		if(CoreAssetFactory.snapshotEnabled) {
			t_stage++;
			RemoteSelfTestJob.stage = t_stage;
		}
		
		return false;
	}

	public boolean isStarted() {
		return started;
	}

	public AsyncTask getWorker() {
		return runner;
	}

	public int getScenarioId() {
		return scenarioId;
	}

	public void setScenarioId(int scenarioId) {
		this.scenarioId = scenarioId;
	}
	
	public ScenarioStartMessage getRequest() {
		return request;
	}
	
	/**
	 * Each accepted FileListMessage keeps the loop going, and once the last list sets done, the
	 * next check returns true. A message of another type, or a rejected list with non-zero stage,
	 * logs an error, sets status 2 and returns false. A rejected list with stage zero returns
	 * false with only status 28.
	 */
	private boolean awaitReply() {
		int t_stage = RemoteSelfTestJob.stage;
		connection.sendToBTS(new StartScenarioMessage(this.scenarioId, 0x90));
		// with a non-zero stage the first message is received before checking for completion
		boolean checkDone = (t_stage == 0);
		boolean ok = false;
		while (true) {
			if (checkDone) {
				if( done ) {
					return ok;
				}
			}
			waiting = true;
			BtsMessage msg = connection.receiveFromBTS(this.scenarioId);
			waiting = false;
			synchronized (lock) { lock.notify(); }
			if(msg instanceof FileListMessage) {
				ok = handleMessage(msg);
				if (ok) {
					checkDone = true;
					continue;
				}
				if (t_stage == 0) {
					return ok;
				}
			}
			log.error(strings[4]+msg+strings[5]);
			resultHandler.setStatus( 2 );
			return false;
		}
	}

	private boolean handleMessage(BtsMessage msg) {
		FileListMessage message = (FileListMessage)msg;
		// Only statuses 36 and -1 are accepted; any other sets status 28 and returns false without
		// touching the files.
		if(message.getStatus() != 36 && message.getStatus() != -1) {
			log.debug(strings[3]);
			resultHandler.setStatus( 28 );
			return false;
		}
		
		// Only the first file in each list is transferred.
		if(message.getFiles().size() > 0)
			handleFileTransfer(message.getFiles().get(0));

		if(message.isLast()) {
			done = true;
			resultHandler.complete();
		}
		
		return true;
	}
	
	private void handleFileTransfer(FileTransferRequest transferRequest) {
		File f = null;
		String fileName = transferRequest.getFileName();
		// A null or blank name is only logged, with no transfer and no file request sent back.
		if ( fileName == null || fileName.trim().length() == 0 )
		{
			log.debug(strings[1]);
		} else {
			fileName = fileName.trim();
			try {
				fileTransfer = connection.getFileTransferFactory().createTransfer();
				fileTransfer.setRequest(transferRequest);
				f = fileTransfer.start(null);
			} catch(FileTransferException e) {
				log.error(strings[0], e);
			}
			// The request is built and sent whether or not the transfer produced a file; only a
			// non-null file is stored.
			FileRequestMessage response = TechLogFiles.createFileRequest(scenarioId, fileName);

			if(f != null)
				storeFile(f, fileName);


			connection.sendToBTS(response);
		}
	}
	
	/**
	 * Stores the digest value as the file id under the part taken from the name; nothing is stored
	 * when no digest is produced.
	 */
	private void storeFile(File f, String fileName) {
		String partno = extractPart(fileName);
		String fileId = readFileId(f);

		if(fileId != null)
			resultHandler.storeFile(partno, fileId);		
	}

	private String extractPart( String fileName ) {
		String[] fileInfo = fileName.split("");
		return fileInfo[2];
	}
	
	private String readFileId(File file) {
		
		FileDigest digest = new FileDigestCalculator().computeDigest(file);
		
		if (digest != null)
			return digest.getValue();
		else
			return null;
	}
	
	private static final String[] strings;
	static {
		strings = new String[] {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode("")
		};
	}

	// XOR-decodes a string literal with a five-character repeating key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			// Same scheme as in RemoteSelfTestJob, with different keys. For example index 9 gives
			// 9 % 5 = 4, so the default key 82.
			int key;
			switch( index % 5 ) {
				case 0: key = 28; break;
				case 1: key = 34; break;
				case 2: key = 22; break;
				case 3: key = 48; break;
				default: key = 82; break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}
	
}
