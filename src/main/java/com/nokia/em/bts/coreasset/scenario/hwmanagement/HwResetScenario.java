/*
 * Runs a hardware reset exchange with the BTS on a background task and reports each stage through
 * a ScenarioCallback. start guards against re-entry with the running flag and hands off to
 * execute. execute opens a scenario, sends a ScenarioRequest, calls onRequestSent and waits for a
 * first reply. A successful ErrorMessage leads to handleResponse, which calls onAccepted and waits
 * for a ScenarioDoneMessage to call onCompleted; other replies end in onRejected or onFailed.
 * execute then clears the flag and deletes the scenario on the connection.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import com.nokia.em.bts.coreasset.message.ScenarioDoneMessage;
import com.nokia.em.bts.coreasset.message.ScenarioRequest;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import org.apache.log4j.Logger;

public class HwResetScenario implements Scenario {

	private Logger log = Logger.getLogger(this.getClass());
	private static final String[] messages;
	
	/**
	 * start writes this through setRunning, while execute clears it directly.
	 */
	private boolean running;
	private int scenarioId;
	private BtsConnection connection;
	private ScenarioCallback callback;

	public HwResetScenario(BtsConnection connection, ScenarioCallback listener) {
		this.connection = connection;
		this.callback = listener;
	}
	
	@Override
	public void start() {
		// Logs and then throws when start is called again before execute has ended.
		if (isRunning()) {
			log.debug(messages[2]);
			throw new IllegalStateException(messages[3]);
		}
		setRunning(true);
		// The exchange blocks on receiveFromBTS, so it runs on an AsyncTask and start returns at
		// once.
		new AsyncTask<Boolean>() {
			public Boolean doWork() {
				return HwResetScenario.this.execute();
			}
		}.start();
	}
	
    @Override
    public boolean cancel() {
    	if (running) {
    		connection.interruptScenario(scenarioId);
    	}
    	return true;
    }
    
    final boolean execute() {
    	scenarioId = connection.createScenario();
    	ScenarioRequest message = new ScenarioRequest(scenarioId);
    	connection.sendToBTS(message);
    	// onRequestSent fires right after sending and before any reply is awaited, so the callback
    	// sees it even when no reply comes.
    	callback.onRequestSent();
    	
		BtsMessage response = connection.receiveFromBTS(scenarioId, 60000L);
		// A non-success ErrorMessage maps to onRejected, while a RejectMessage and a null reply
		// both map to onFailed with TIMEOUT, and any other message type maps to UNKNOWN.
		if (response instanceof ErrorMessage) {
			ErrorMessage error = (ErrorMessage) response;
			if (error.isSuccess()) {
				handleResponse();
			} else {
				callback.onRejected();
			}
		} else if (response instanceof RejectMessage) {
			callback.onFailed(ScenarioCallback.CallbackResult.TIMEOUT);
		} else if (response == null) {
			log.error(messages[5]);
			callback.onFailed(ScenarioCallback.CallbackResult.TIMEOUT);
		} else {
			log.error(messages[4]);
			callback.onFailed(ScenarioCallback.CallbackResult.UNKNOWN);
		}
		
		// Runs after every branch; execute returns false in all cases.
		running = false;
		connection.deleteScenario(scenarioId);
		return false;
    }
    
    private void handleResponse() {
		callback.onAccepted();
    	// This wait uses the overload without the 60000L argument, and any reply other than
    	// ScenarioDoneMessage counts as failure.
    	BtsMessage response = connection.receiveFromBTS(scenarioId);
		if (response instanceof ScenarioDoneMessage) {
			callback.onCompleted();
		} else if (response instanceof RejectMessage) {
			callback.onFailed(ScenarioCallback.CallbackResult.TIMEOUT);
		} else if (response == null) {
			log.error(messages[1]);
			callback.onFailed(ScenarioCallback.CallbackResult.TIMEOUT);
		} else {
			log.error(messages[0]);
			callback.onFailed(ScenarioCallback.CallbackResult.UNKNOWN);
		}
    }
    
    private void setRunning(boolean value) {
    	running = value;
    }
    
    /**
     * Protected, so subclasses can read the flag that start checks.
     */
    protected boolean isRunning() {
    	return running;
    }

	// Decodes the XOR-obfuscated message strings
	static {
		String[] encoded = { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] array = encoded[i].toCharArray();
			int position = 0;
			// Each character is XORed with a key chosen by its position mod 5, cycling 84, 103,
			// 101, 12, 85; position 3, for example, gives key 12.
			while (position < array.length) {
				char c = array[position];
				int key;
				switch (position % 5) {
				case 0: {
					key = 84;
					break;
				}
				case 1: {
					key = 103;
					break;
				}
				case 2: {
					key = 101;
					break;
				}
				case 3: {
					key = 12;
					break;
				}
				default: {
					key = 85;
					break;
				}
				}
				array[position] = (char)(c ^ key);
				++position;
			}
			decoded[i] = new String(array).intern();
		}
		messages = decoded;
	}
}
