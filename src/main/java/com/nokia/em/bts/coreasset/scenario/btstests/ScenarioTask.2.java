package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.message.AssetTransferMessage;
import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCompleteMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCreateMessage;
import com.nokia.em.bts.coreasset.message.ScenarioProgressMessage;
import com.nokia.em.bts.coreasset.message.StopScenarioMessage2;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.poseidon.util.concurrency.ConcurrentTask;
import com.nokia.em.poseidon.util.timer.TimerService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.apache.log4j.Logger;

/**
 * Handles a scenario start-up phase, communication and monitoring.
 */
public class ScenarioTask extends ConcurrentTask {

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

	/**
	 * Creates new scenario task.
	 * @param connection BTS connection
	 * @param scenarioId Scenario identifier
	 * @param scenarioName Scenario name
	 * @param listener Scenario listener
	 * @param interval Scenario length
	 * @param option Scenario option
	 */
	public ScenarioTask(BtsConnection connection, ScenarioListener listener, int scenarioId,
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
			// send file
			this.connection.sendToBTS(scenario);
			synchronized (lock) {
				try {
					// Wait for the result message handler to signal
					lock.wait();
				}
				catch (InterruptedException e) {
					logger.error(e);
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
		StopScenarioMessage2 cancelScenario = new StopScenarioMessage2(this.scenarioId);
		this.connection.sendToBTS(cancelScenario);
	}

	/**
	 * Handles incoming messages.
	 * @param message Received message
	 */
	private void handleMessage(BtsMessage message) {
		if (message == null) {
			logger.error(messages[1]);
			stop();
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
			listener.onError(28);
		}
	}

	/**
	 * Handles progress message.
	 * @param message Incoming message
	 */
	private void handleProgress(BtsMessage message) {
		ScenarioProgressMessage progress = (ScenarioProgressMessage) message;
		if (progress.getProgress() < MAX_PROGRESS) {
			this.listener.onProgress(progress.getProgress());
			return;
		}
		if (progress.getProgress() == MAX_PROGRESS) {
			this.listener.onProgress(progress.getProgress());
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
		this.registry.release(this.scenarioId);
		ScenarioCompleteMessage complete = (ScenarioCompleteMessage) message;
		this.listener.onFinished(complete.getResult());
		if (deletePending) {
			// handle deletion after end message
			stop();
			this.connection.deleteScenario(this.scenarioId);
			return;
		}
		// just resend create message again
		ScenarioCreateMessage create = new ScenarioCreateMessage(
				this.scenarioId, this.scenarioName, this.option);
		this.connection.sendToBTS(create);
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
				if (request == null || request.getName().equals(messages[9]) || request.getDirectory().equals(messages[7])) {
					// use default request
					request = ScenarioFiles.createRequest();
					request.setDirectory(this.scenarioName);
					FileTransfer transmitter = this.connection.getFileTransferFactory().createTransfer();
					transmitter.setRequest(request);
					file = transmitter.execute();
				}
				else {
					// use given request
					FileTransfer transmitter = this.connection.getFileTransferFactory().createTransfer();
					transmitter.setRequest(request);
					file = transmitter.execute();

					// Send the requested file name to the BTS
					FileRequestMessage fileResponse = new FileRequestMessage(this.scenarioId,
							new String[] { request.getName() });
					this.connection.sendToBTS(fileResponse);
				}
			}
			catch (Exception e) {
				logger.error(messages[8], e);
			}
			if (file != null) {
				// Notify listener
				this.listener.onTransfer(file);
			}
			else {
				logger.error(messages[10]);
				this.listener.onError(7);
			}
		}
		else {
			switch (transfer.getTransferType()) {
			case 41:
				this.listener.onError(5);
				break;
			case 42:
				this.listener.onError(8);
				break;
			default:
				this.listener.onError(-1);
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
			this.listener.onOutcome(1);
			this.success = true;
		}
		else if (code == 39) {
			this.listener.onOutcome(2);
			this.success = false;
		}
		else if (code == 40) {
			this.listener.onOutcome(3);
			this.success = false;
		}
		else {
			this.listener.onOutcome(-1);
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
            lock.notify();
        }
    }
}
