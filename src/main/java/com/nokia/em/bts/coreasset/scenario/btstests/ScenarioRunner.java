package com.nokia.em.bts.coreasset.scenario.btstests;

import org.apache.log4j.Logger;

import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;

/**
 * ScenarioRunner runs the BTS reset scenario in a background {@link ScenarioTask}.
 */
public class ScenarioRunner implements Scenario {
	BtsConnection connection;
	ScenarioReporter reporter;
	Boolean stopOnFail;
	
	public ScenarioRunner(BtsConnection connection, ScenarioReporter reporter, Boolean stopOnFail) {
		this.connection = connection;
		this.stopOnFail = stopOnFail;
		this.reporter = reporter;
		this.log = Logger.getLogger(getClass());
	}
	public ScenarioRunner(BtsConnection connection, ScenarioReporter reporter, Boolean stopOnFail, DestinationType mode) {
		this(connection, reporter, stopOnFail);
		this.mode = mode;
	}
	boolean started = false;
	Logger log;
	DestinationType mode = DestinationType.BTS;
	private static final int MAX_RESET_ATTEMPTS = 2;
	private static final int RESET_RETRY_DELAY_MS = 10000;
	
	@Override
	public void start8() {
		if (started) {
			throw new IllegalStateException(MESSAGES[0]);
		}
		started = true;
		new ScenarioTask(this).start();
	}

	@Override
	public boolean verify() {
		log.debug(MESSAGES[1]);
		return true;
	}
	int failCount = 0;
	private static final String MESSAGES[];
	static {
		MESSAGES = new String[2];
		int i=0;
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
					m = 57;
				}break;
				case 1:{
					m = 31;
				}break;
				case 2:{
					m = 47;
				}break;
				case 3:{
					m = 54;
				}break;
				default:{
					m = 81;
				}
				}
				chars[offset] = (char)((int)c ^ m);
				offset++;
				loop = offset < len ? true : false;
			}
			MESSAGES[i] = new String(chars).intern();
		}
	}
	public DestinationType getMode() {
		return mode;
	}

	public void setMode(DestinationType mode) {
		this.mode = mode;
	}
}
