/*
 * Runs one hardware configuration exchange with the BTS on a background task and reports the
 * result through a HwConfigHandler. start sets the running flag and hands off to execute. execute
 * opens a scenario on the connection, sends a ConfigRequest and waits for a first reply. A
 * successful ErrorMessage leads to handleResponse, which reports acceptance and then waits for a
 * ConfigResultMessage to report completion or failure; other replies become onFailed calls with a
 * numeric code. The running flag and scenarioId are shared between the caller's thread and the
 * worker thread, and execute clears the flag and deletes the scenario when it finishes.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import com.nokia.em.bts.coreasset.message.ConfigRequest;
import com.nokia.em.bts.coreasset.message.ConfigResultMessage;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import org.apache.log4j.Logger;

public class HwConfigScenario implements Scenario {

	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Log and exception texts, looked up by index and filled once by the static initializer when
	 * the class loads.
	 */
	private static final String[] messages;
	
	/**
	 * Set by start before the worker begins and cleared at the end of execute; start refuses to
	 * run again while it is set, and cancel checks it before interrupting.
	 */
	private boolean running;
	private int type;
	private String name;
	/**
	 * Assigned inside execute on the worker thread, and read by cancel to interrupt the right
	 * scenario.
	 */
	private int scenarioId;
	private BtsConnection connection;
    /**
     * Stays BTS when the five-argument constructor is used; the six-argument constructor replaces
     * it, and it is passed into the ConfigRequest.
     */
    private BtsMessage.DestinationType source = BtsMessage.DestinationType.BTS;
    private HwConfigHandler handler;
	private ScenarioListener listener;

	public HwConfigScenario(BtsConnection connection, HwConfigHandler handler, int type, String name, ScenarioListener listener) {
		this.connection = connection;
		this.handler = handler;
		this.type = type;
		this.name = name;
		this.listener = listener;
	}
	
	public HwConfigScenario(BtsConnection connection, HwConfigHandler handler, int type, String name, ScenarioListener listener, BtsMessage.DestinationType source) {
		this(connection, handler, type, name, listener);
		this.source = source;
	}
	
	@Override
	public void start() {
		// A second start before execute has finished throws instead of opening a second scenario
		// for the same object.
		if (running) {
			throw new IllegalStateException(messages[2]);
		}
		running = true;

		// receiveFromBTS blocks, so the exchange runs on an AsyncTask; start returns at once and
		// results arrive only through the handler.
		new AsyncTask<Object>() {
			public Object doWork() {
				return HwConfigScenario.this.execute();
			}
		}.start();
	}
	
    @Override
    public boolean cancel() {
    	// The connection is interrupted only while running, yet cancel returns true in every case.
    	if (running) {
    		connection.interruptScenario(scenarioId);
    	}
    	return true;
    }
    
    final Object execute() {
    	scenarioId = connection.createScenario();
    	ConfigRequest message = new ConfigRequest(scenarioId, type, name, listener, source);
    	connection.sendToBTS(message);
    	
		// A null reply here is reported with code 87, a RejectMessage with 68, and any other
		// message type with 28.
		BtsMessage response = connection.receiveFromBTS(scenarioId, 60000L);
		if (response instanceof ErrorMessage) {
			ErrorMessage error = (ErrorMessage) response;
			// isSuccess decides whether to go on to the second phase; otherwise the message's own
			// error code is passed to onFailed.
			if (error.isSuccess()) {
				handleResponse();
			} else {
				handler.onFailed(type, name, error.getErrorCode());
			}
		} else if (response instanceof RejectMessage) {
			handler.onFailed(type, name, 68);
		} else if (response == null) {
			log.error(messages[0]);
			handler.onFailed(type, name, 87);
		} else {
			log.error(messages[1]);
			handler.onFailed(type, name, 28);
		}
		
		// These lines run after every branch, so the flag is cleared and the scenario deleted on
		// success and failure alike; the return value is always false.
		running = false;
		connection.deleteScenario(scenarioId);
		return false;
    }
    
    private void handleResponse() {
		handler.onAccepted(type, name);
    	// This second wait uses the receiveFromBTS overload without the 60000L argument.
    	BtsMessage response = connection.receiveFromBTS(scenarioId);
    	if (response instanceof ConfigResultMessage) {
    		ConfigResultMessage result = (ConfigResultMessage) response;
    		int errorCode = result.getStatus();
    		// status 36 signals successful completion
    		if (errorCode == 36) {
    			handler.onCompleted(type, name);
    		} else {
    			handler.onFailed(type, name, errorCode);
    		}
		} else if (response instanceof RejectMessage) {
			handler.onFailed(type, name, 68);
		} else if (response == null) {
			log.error(messages[3]);
			handler.onFailed(type, name, 87);
		} else {
			log.error(messages[4]);
			handler.onFailed(type, name, 28);
		}
    }

	// Decodes the XOR-obfuscated message strings
	static {
		String[] encoded = { "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			// Each character is XORed with a key picked by its position mod 5, cycling through 60,
			// 30, 50, 68, 73; for example position 7 gives 7 % 5 = 2, so key 50.
			char[] array = encoded[i].toCharArray();
			int position = 0;
			while (position < array.length) {
				char c = array[position];
				int key;
				switch (position % 5) {
				case 0: {
					key = 60;
					break;
				}
				case 1: {
					key = 30;
					break;
				}
				case 2: {
					key = 50;
					break;
				}
				case 3: {
					key = 68;
					break;
				}
				default: {
					key = 73;
					break;
				}
				}
				array[position] = (char)(c ^ key);
				++position;
			}
			decoded[i] = new String(array).intern();
		}
		// messages is assigned only after every entry has been processed.
		messages = decoded;
	}
}
