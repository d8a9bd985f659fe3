package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.AssetTransferMessage;
import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.ResetRequest;
import com.nokia.em.bts.coreasset.message.ResetStatusRequest;
import com.nokia.em.bts.coreasset.message.ResetStatusResponse;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCompleteMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCreateMessage;
import com.nokia.em.bts.coreasset.message.ScenarioProgressMessage;
import com.nokia.em.bts.coreasset.message.StopScenarioMessage2;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.poseidon.util.concurrency.ConcurrentTask;
import com.nokia.em.poseidon.util.timer.TimerService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.apache.log4j.Logger;

/**
 * Task executing the scenario. 
 */
public class ScenarioTask extends AsyncTask {
	int scenarioId;
	final ScenarioRunner runner;

	/**
	 * Constructor.
	 * @param runner - {@link ScenarioRunner} owning this task
	 */
	ScenarioTask(ScenarioRunner runner) {
		this.runner = runner;
	}

	private static final String MESSAGES[];
	static {
		MESSAGES = new String[11];
		int i=0;
		MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
		for(i=0;i<MESSAGES.length;i++) {
			String msg = MESSAGES[i];
			char chars[] = msg.toCharArray();
			int len = chars.length;
			int offset = 0;
			boolean loop = len > 0 ? true : false;
			while(loop) {
				char c = chars[offset];
				char m = 0;
				switch(offset%5) {
				case 0:{
					m = 46;
				}break;
				case 1:{
					m = 35;
				}break;
				case 2:{
					m = 47;
				}break;
				case 3:{
					m = 67;
				}break;
				default:{
					m = 80;
				}
				}
				chars[offset] = (char)((int)c ^ m);
				offset++;
				loop = offset < len ? true : false;
			}
			MESSAGES[i] = new String(chars).intern();
		}
	}
	protected Object doWork() {
		if(!CoreAssetFactory.isSnapshotMode()) {
			BtsMessage msg;
			scenarioId = runner.connection.createScenario();
			runner.connection.sendToBTS(new ResetStatusRequest(scenarioId, runner.mode));
			int resetStatus;
			// status 52 is reported to the reporter only once
			boolean progressReported = false;
			msg = runner.connection.receiveFromBTS(scenarioId, 480000L);
			if(msg instanceof ResetStatusResponse){
				resetStatus = ((ResetStatusResponse)msg).getResetStatus();
				waitReset: while(true) {
					switch (resetStatus) {
					case 51:
						// send a reset request, retried at most twice after an unsuccessful answer
						if (runner.failCount<=2) {
							// the scenario of the status request or of the failed reset is done with
							runner.connection.deleteScenario(scenarioId);
							scenarioId = runner.connection.createScenario();
							runner.connection.sendToBTS(new ResetRequest(scenarioId, runner.stopOnFail));
							msg = runner.connection.receiveFromBTS(scenarioId, 480000L);
							if (msg instanceof ErrorMessage || msg==null) {
								ErrorMessage error = (ErrorMessage) msg;
								if (msg == null || error.isSuccess()) {
									runner.reporter.reportStatus(51);
									runner.reporter.complete();
									return (true);
								}
								runner.failCount++;
								if (runner.failCount <=2) {
									try {
										Thread.sleep(10000L);
										continue waitReset;
									} catch (InterruptedException e) {
										runner.log.debug(MESSAGES[9], e);
										continue waitReset;
									}
								}
								runner.reporter.reportError(error.getErrorCode());
								return (true);
							} 
							if (msg instanceof RejectMessage) {
								runner.log.debug(MESSAGES[4]);
								runner.reporter.reportFailure(68);
								return (false);
							}
							runner.log.error(MESSAGES[1]);
							runner.reporter.reportError(30);
							return (true);
						}
						return (true);
					case 52:
						// keep polling until another status arrives
						if (!progressReported) {
							progressReported = true;
							runner.reporter.reportStatus(52);
						}
						msg = runner.connection.receiveFromBTS(scenarioId, 480000L);
						if(msg instanceof ResetStatusResponse){
							resetStatus = ((ResetStatusResponse)msg).getResetStatus();
							continue waitReset;
						}
						if (msg instanceof RejectMessage) {
							runner.log.debug(MESSAGES[2]);
							runner.reporter.reportFailure(68);
							return (false);
						}
						if (msg == null) {
							// no reset status within the time-out
							runner.log.error(MESSAGES[8]);
							runner.reporter.reportFailure(28);
							return (false);
						}
						runner.log.error(MESSAGES[3]);
						try {
							Thread.sleep(5000L);
						} catch (InterruptedException e) {
							runner.log.debug(MESSAGES[6], e);
						}
						continue waitReset;
					case 53:
						runner.reporter.reportStatus(53);
						return (true);
					default:
						runner.log.debug(MESSAGES[5]+resetStatus);
						runner.reporter.reportFailure(37);
						return (true);
					}
				}
			}
			if (msg instanceof RejectMessage) {
				runner.log.debug(MESSAGES[7]);
				runner.reporter.reportFailure(68);
				return (false);
			}
			runner.log.error(MESSAGES[8]);
			runner.reporter.reportFailure(28);
			return (false);
		}
		else
		{
			runner.log.debug(MESSAGES[0]);
			try {
				Thread.sleep(100L);
			} catch (Exception e) {
				runner.log.debug(MESSAGES[10], e);
			}
			runner.reporter.reportFailure(85);
			return (false);
		}
	}
	
	@Override
	protected void cleanup() {
		runner.connection.deleteScenario(scenarioId);
		runner.failCount = 0;
		runner.started = false;
	}

	/**
	 * Handles a scenario start-up phase, communication and monitoring.
	 */
	public static class Monitor extends ConcurrentTask {

		// Text messages, stored encoded
		private static final String[] messages = decodeAll(new String[] {
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				""
		});

		private final BtsConnection connection;
		private final BtsTestRegistry registry;
		private final int scenarioId;
		private final String scenarioName;
		private final ScenarioListener listener;
		private final int interval;
		private final int option;
		private boolean scenarioActive = true;
		private boolean running = true; // force at least one cycle

		private static final int MAX_PROGRESS = 100;
		private boolean deletePending;
		private Logger logger;
		private ActionListener timerListener = null;

		// Monitor for waiting incoming result messages
		private Object lock;

		private boolean success = false;

		// Set once the result message handler has signalled, so that a signal before the wait is kept
		private boolean signalled = false;

		/**
		 * Creates new scenario task.
		 * @param connection BTS connection
		 * @param scenarioId Scenario identifier
		 * @param scenarioName Scenario name
		 * @param listener Scenario listener
		 * @param interval Scenario length
		 * @param option Scenario option
		 */
		public Monitor(BtsConnection connection, ScenarioListener listener, int scenarioId,
				String scenarioName, int interval, int option) {
			logger = Logger.getLogger(this.getClass());
			this.connection = connection;
			this.registry = BtsTestRegistry.getInstance();
			this.listener = listener;
			this.scenarioId = scenarioId;
			this.scenarioName = scenarioName;
			this.interval = interval;
			this.option = option;
			deletePending = false;
			lock = new Object();
			timerListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (running) {
						// Cancel scenario and wait for outcome
						sendCancel();
						return;
					}
				
					// Cancel timer
					TimerService.getInstance().cancel(timerListener);
				}
			};
		}

		/**
		 * Decodes the stored text messages.
		 * @param encoded Encoded messages
		 * @return Decoded messages
		 */
		private static String[] decodeAll(String[] encoded) {
			String[] decoded = new String[encoded.length];
			for (int index = 0; index < encoded.length; index++) {
				decoded[index] = decode(encoded[index]);
			}
			return decoded;
		}

		/**
		 * Decodes one stored text message.
		 * @param encoded Encoded message
		 * @return Decoded message
		 */
		private static String decode(String encoded) {
			char[] chars = encoded.toCharArray();
			for (int position = 0; position < chars.length; position++) {
				chars[position] = (char) (chars[position] ^ mask(position));
			}
			return new String(chars).intern();
		}

		/**
		 * Returns the XOR mask for a character position.
		 * @param position Character position
		 * @return Mask value
		 */
		private static int mask(int position) {
			switch (position % 5) {
			case 0:
				return 37;
			case 1:
				return 34;
			case 2:
				return 92;
			case 3:
				return 72;
			default:
				return 92;
			}
		}

		/**
		 * Runs the scenario for execution time.
		 */
		@Override
		public void run() {
			logger.debug(messages[5]);
			TimerService.getInstance().schedule(timerListener, interval);
			while (running) {
				handleMessage(this.connection.receiveFromBTS(this.scenarioId));
			}
			logger.debug(messages[4]);
		}

		/**
		 * Sends scenario message to BTS.
		 * @param file Scenario asset file
		 */
		public boolean sendScenario(String file) {
			if (this.connection != null) {
				ControlRequest scenario = new ControlRequest(this.scenarioId, file);
				synchronized (lock) {
					// send file
					this.connection.sendToBTS(scenario);
					try {
						// Wait for the result message handler to signal
						while (!signalled) {
							lock.wait();
						}
					}
					catch (InterruptedException e) {
						logger.error(e);
						Thread.currentThread().interrupt();
					}
				}
			}
			else {
				// handle connection error by just logging error
				logger.error(messages[0]);
			}
			return success;
		}

		/**
		 * Sends cancel message to BTS.
		 */
		private void sendCancel() {
			this.connection.sendToBTS(new StopScenarioMessage2(this.scenarioId));
		}

		/**
		 * Handles incoming messages.
		 * @param message Received message
		 */
		private void handleMessage(BtsMessage message) {
			if (message == null) {
				logger.error(messages[1]);
				stop();
				notifyWaiter();
			}
			else if (message instanceof ScenarioProgressMessage) {
				handleProgress(message);
			}
			else if (message instanceof ScenarioCompleteMessage) {
				handleFinished(message);
			}
			else if (message instanceof ResultCodeMessage) {
				handleOutcome(message);
			}
			else if (message instanceof AssetTransferMessage) {
				handleTransfer(message);
			}
			else {
				logger.error(messages[3] + message.getClass() + messages[2]);
				listener.reportStatus(28);
			}
		}

		/**
		 * Handles progress message.
		 * @param message Incoming message
		 */
		private void handleProgress(BtsMessage message) {
			ScenarioProgressMessage progress = (ScenarioProgressMessage) message;
			if (progress.getProgress() < MAX_PROGRESS) {
				this.listener.updateProgress(progress.getProgress());
				return;
			}
			if (progress.getProgress() == MAX_PROGRESS) {
				this.listener.updateProgress(progress.getProgress());
				TimerService.getInstance().cancel(timerListener);
			}
		}

		/**
		 * Handles scenario completion message.
		 * @param message Completion message
		 */
		private void handleFinished(BtsMessage message) {
			scenarioActive = false;
			TimerService.getInstance().cancel(timerListener);
			this.registry.remove(this.scenarioId);
			ScenarioCompleteMessage complete = (ScenarioCompleteMessage) message;
			this.listener.resultReceived(complete.getResult());
			if (deletePending) {
				// handle deletion after end message
				stop();
				this.connection.deleteScenario(this.scenarioId);
				return;
			}
			// just resend create message again
			this.connection.sendToBTS(new ScenarioCreateMessage(
					this.scenarioId, this.scenarioName, this.option));
		}

		/**
		 * Stops message handling.
		 */
		private void stop() {
			this.running = false;
		}

		/**
		 * Handles asset transfer message.
		 * @param message Transfer message
		 */
		private void handleTransfer(BtsMessage message) {
			stop();
			if (this.scenarioActive) {
				// This case should never occur! Throw exception.
				throw new IllegalStateException(messages[6]);
			}
			AssetTransferMessage transfer = (AssetTransferMessage) message;
			this.connection.deleteScenario(this.scenarioId);
			if (transfer.getTransferType() == 34) {
				File file = null;
				try {
					FileTransferRequest request = transfer.getTransferInfo();
					if (request == null || request.getFileName().equals(messages[9]) || request.getPath().equals(messages[7])) {
						// use default request
						request = ScenarioFiles.createTransferRequest();
						request.setPath(this.scenarioName);
						FileTransfer transmitter = this.connection.getFileTransferFactory().createTransfer();
						transmitter.setRequest(request);
						file = transmitter.start(new FileTransferCallback());
					}
					else {
						// use given request
						FileTransfer transmitter = this.connection.getFileTransferFactory().createTransfer();
						transmitter.setRequest(request);
						file = transmitter.start(new FileTransferCallback());

						// Send the requested file name to the BTS
						this.connection.sendToBTS(new FileRequestMessage(this.scenarioId,
								new String[] { request.getFileName() }));
					}
				}
				catch (Exception e) {
					logger.error(messages[8], e);
				}
				if (file != null) {
					// Notify listener
					this.listener.resultReceived(file);
				}
				else {
					logger.error(messages[10]);
					this.listener.reportStatus(7);
				}
			}
			else {
				switch (transfer.getTransferType()) {
				case 41:
					this.listener.reportStatus(5);
					break;
				case 42:
					this.listener.reportStatus(8);
					break;
				default:
					this.listener.reportStatus(-1);
				}
			}
		}

		/**
		 * Handles scenario result message.
		 * @param message Result message
		 */
		private void handleOutcome(BtsMessage message) {
			if (!scenarioActive) {
				// Reset waiting listener
				notifyWaiter();
				return;
			}
			ResultCodeMessage result = (ResultCodeMessage) message;
			deletePending = true;
			int code = result.getStatusCode();
			if (code == 34) {
				this.listener.stateChanged(1);
				this.success = true;
			}
			else if (code == 39) {
				this.listener.stateChanged(2);
				this.success = false;
			}
			else if (code == 40) {
				this.listener.stateChanged(3);
				this.success = false;
			}
			else {
				this.listener.stateChanged(-1);
				this.success = false;
			}
	    
		    // Reset waiting listener
			notifyWaiter();
		}
	
	    /**
	     * Signals for waiting send scenario process.
	     */
	    private void notifyWaiter() {
	        synchronized (lock) {
	            signalled = true;
	            lock.notify();
	        }
	    }
	}
}
