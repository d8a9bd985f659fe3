/*
 * Runs a scenario over a BTS connection. start() sets the started flag and hands this object to a
 * ScenarioWorker. The worker reads connection, listener, fileName, cellId and target directly, and
 * writes back scenarioId. cancel() sends a ControlRequest for that scenarioId to the current
 * target. The worker's cleanup clears started, which lets start() be called again.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;

import org.apache.log4j.Logger;

public class BtsTestScenario implements Scenario {

	BtsConnection connection;
	Callback listener;
	
	String fileName;
	int cellId;
	int scenarioId;
	
	/**
	 * The scenario type and parameters string is kept as fileName, and target keeps its BTS
	 * default.
	 */
	public BtsTestScenario(BtsConnection connection, Callback listener, 
			String scTypeAndParameters, int cellId) {
		this.connection = connection;
		this.listener = listener;
		this.fileName = scTypeAndParameters;
		this.cellId = cellId;
	}
	
	public BtsTestScenario(BtsConnection connection, Callback listener, String fileName,
			int cellId, DestinationType target) {
		// The delegated constructor runs the field initializers, so target is BTS until the next
		// line replaces it.
		this(connection, listener, fileName, cellId);
		this.target = target;
	}
	
	boolean started = false;
	
	/**
	 * Destination for both the create message sent by the worker and the cancel request.
	 */
	DestinationType target = DestinationType.BTS; 
	
	/**
	 * Starts the worker that creates and runs the scenario on the BTS.
	 * May not be called again while the worker is running.
	 */
	@Override
	public void start() {
		if (started) {
			throw new IllegalStateException(MESSAGES[2]);
		}
		started = true;
		new ScenarioWorker(this).start();
	}

	Logger log = Logger.getLogger(getClass());
	
	@Override
	public boolean cancel() {
		if (connection != null) {
			// scenarioId is assigned only when the worker calls createScenario, so before that the
			// int default 0 is sent.
			connection.sendToBTS(new ControlRequest(scenarioId, MESSAGES[0], target));
		}
		else {
			log.error(MESSAGES[1]);
			return false;
		}
		return true;
	}

	public DestinationType getTarget() {
		return target;
	}

	public void setTarget(DestinationType target) {
		this.target = target;
	}
	
	/**
	 * Filled once by the static block below and read by index in start and cancel.
	 */
	private static final String[] MESSAGES;
	
	// Decodes the XOR-obfuscated message texts.
	static {
		String[] encoded = { "", "", "" };
		MESSAGES = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				// The key repeats every five characters, so position 7 gives 7 % 5 = 2 and key 92.
				switch (pos % 5) {
				case 0:
					key = 71;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 103;
					break;
				default:
					key = 72;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			// intern() makes each entry share the JVM's canonical instance of equal text.
			MESSAGES[index] = new String(chars).intern();
		}
	}
}
