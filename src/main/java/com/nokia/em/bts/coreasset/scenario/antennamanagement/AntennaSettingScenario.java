/*
 * Holds the connection, handler, antenna id and destination for one antenna setting request and
 * runs it on a SettingTask. The task does the exchange, reports to the handler and, in its
 * cleanup, clears running so start can be called again. Fields are package-visible because
 * SettingTask reads them and resets running.
 */
package com.nokia.em.bts.coreasset.scenario.antennamanagement;

import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;

import org.apache.log4j.Logger;

public class AntennaSettingScenario implements Scenario {

	BtsConnection connection;
	Logger logger = Logger.getLogger(getClass());

	int antennaId;
	AntennaEventHandler handler;
	
	/**
	 * Set by start and cleared only by SettingTask.cleanup.
	 */
	boolean running = false;

	private static final String TEXT;

	static {
		char[] chars = "".toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 85;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 80;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		TEXT = new String(chars).intern();
	}
	
	public AntennaSettingScenario(BtsConnection c, AntennaEventHandler handler, int antennaId) {
		super();
		this.connection = c;
		this.handler = handler;
		this.antennaId = antennaId;
    }

	public AntennaSettingScenario(BtsConnection c, AntennaEventHandler handler, int antennaId, DestinationType destination) {
		this(c, handler, antennaId);
		// The destination initializer below runs before any constructor body despite its position,
		// so this assignment is not overwritten.
		this.destination = destination;
	}
	
	DestinationType destination = DestinationType.BTS;
	
	
	
	@Override
	public void start() {
		// A second call throws until the previous task's cleanup has reset running.
		if (running) {throw new IllegalStateException(TEXT);}
		
        running = true;
        
		new SettingTask(this).start();
	}

	@Override
	public boolean cancel() {
		return true;
	}

    public DestinationType getDestination() {
        return destination;
    }

    public void setDestination(DestinationType destination) {
        this.destination = destination;
    }

}
