/*
 * Holds the connection, listener, file path and message type for one licence download and launches
 * a single background task that reads these fields directly. start may be called once, and a
 * second call throws. cancel only returns true.
 */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import org.apache.log4j.Logger;

public class LicenceScenario3 implements Scenario {

	private static final String ALREADY_STARTED_MESSAGE = decode("");

	BtsConnection connection;
	LicenceHandler listener;
	String filePath;
	/**
	 * Set by the first start and never reset, so an instance cannot be started again.
	 */
	private boolean started = false;
	Logger logger;
	BtsMessage.DestinationType messageType = BtsMessage.DestinationType.BTS;

	public LicenceScenario3(BtsConnection connection, LicenceHandler listener, String filePath) {
		this.logger = Logger.getLogger(getClass());
		this.connection = connection;
		this.listener = listener;
		this.filePath = filePath;
	}

	/**
	 * Same as the three-argument constructor, then replaces the default BTS destination.
	 */
	public LicenceScenario3(BtsConnection connection, LicenceHandler listener, String filePath, BtsMessage.DestinationType messageType) {
		this(connection, listener, filePath);
		this.messageType = messageType;
	}

	// reverses the XOR obfuscation of the string constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Same position-cycled XOR as the task's decoder but with its own five keys; for
			// example index 3 uses 18.
			switch (i % 5) {
			case 0:
				key = 76;
				break;
			case 1:
				key = 36;
				break;
			case 2:
				key = 52;
				break;
			case 3:
				key = 18;
				break;
			default:
				key = 94;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void start() {
		// started is set before the task is launched, and the task then reads this scenario's
		// fields asynchronously.
		if (started) throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		started = true;
		(new LicenceDownloadTask(this)).start();
	}
	
	@Override
	public boolean cancel() {
		// Always reports success without stopping a running task.
		return true;
	}

	public BtsMessage.DestinationType getMessageType() {
		return this.messageType;
	}

	/**
	 * The task reads messageType only when it builds the download request, so a change takes
	 * effect only if made before then.
	 */
	public void setMessageType(BtsMessage.DestinationType messageType) {
		this.messageType = messageType;
	}

}
