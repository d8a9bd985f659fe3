/*
 * Runs a one-shot reset scenario: start flips the started flag and hands this runner to a
 * ScenarioTask, which reads the connection, reporter, stopOnFail, mode and failCount fields
 * directly while it runs in the background. The task's cleanup deletes its scenario, sets
 * failCount back to zero and clears started, so the runner can be started again. The nested Worker
 * runs either a BtsScenarioTask or a BtsScenario over that scenario's connection.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import org.apache.log4j.Logger;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.poseidon.util.timer.TimerService;

/**
 * ScenarioRunner runs the BTS reset scenario in a background {@link ScenarioTask}.
 */
public class ScenarioRunner implements Scenario {
	BtsConnection connection;
	ScenarioReporter reporter;
	/**
	 * ScenarioTask passes this flag unchanged into each ResetRequest it sends.
	 */
	Boolean stopOnFail;
	
	public ScenarioRunner(BtsConnection connection, ScenarioReporter reporter, Boolean stopOnFail) {
		this.connection = connection;
		this.stopOnFail = stopOnFail;
		this.reporter = reporter;
		this.log = Logger.getLogger(getClass());
	}
	public ScenarioRunner(BtsConnection connection, ScenarioReporter reporter, Boolean stopOnFail, DestinationType mode) {
		this(connection, reporter, stopOnFail);
		// The delegated constructor has already set the BTS default, which this overload then
		// replaces.
		this.mode = mode;
	}
	boolean started = false;
	Logger log;
	DestinationType mode = DestinationType.BTS;
	private static final int MAX_RESET_ATTEMPTS = 2;
	private static final int RESET_RETRY_DELAY_MS = 10000;
	
	@Override
	public void start() {
		// A second start before the task's cleanup has cleared the flag is rejected.
		if (started) {
			throw new IllegalStateException(MESSAGES[0]);
		}
		started = true;
		new ScenarioTask(this).start();
	}

	@Override
	public boolean cancel() {
		// Only logs and returns true; the running task is not signalled and keeps going.
		log.debug(MESSAGES[1]);
		return true;
	}
	/**
	 * Counts unsuccessful reset answers in ScenarioTask.
	 */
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

	/**
	 * Runs a {@link BtsScenario} (or a {@link BtsScenarioTask}) in the background.
	 */
	static class Worker extends AsyncTask {
	
		private static final String DEBUG_TEXT;

		// The text constant is stored XOR-encoded and decoded once at class load.
		static {
			char[] chars = "".toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 5) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 43;
					break;
				case 2:
					key = 97;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 35;
					break;
				}
				// Same position-keyed XOR with different keys; for example, index 6 gives 6 % 5 =
				// 1 and key 43.
				chars[index] = (char) (chars[index] ^ key);
			}
			DEBUG_TEXT = new String(chars).intern();
		}

		final BtsScenario scenario;
		final BtsScenarioTask task;
	
		Worker(BtsScenario scenario) {
			this.scenario = scenario;
			this.task = null;
		}

		Worker(BtsScenarioTask task) {
			this.scenario = null;
			this.task = task;
		}
	
		/**
		 * A task-backed worker only delegates. Otherwise it creates a scenario, sends the start
		 * message, and branches on the first reply for that scenario id.
		 */
		protected Object doWork()
		{
			if (task != null) {
				return task.runScenario();
			}
			// In snapshot mode, status 85 is reported and true is returned without using the
			// connection.
			if(CoreAssetFactory.isSnapshotMode()) {
				scenario.log.debug(DEBUG_TEXT);
				scenario.callback.reportStatus(85);
				return true;
			}
		
	        scenario.scenarioId = scenario.connection.createScenario();
        
	        scenario.connection.sendToBTS(new ScenarioStartMessage3(scenario.scenarioId, 
	        										scenario.identifier, 
	        										scenario.parameters, 
	        										scenario.target));
        
	        BtsMessage message = scenario.connection.receiveFromBTS(scenario.scenarioId);
        
	        if(message instanceof ScenarioResultMessage) {
        	
	        	ScenarioResultMessage result = (ScenarioResultMessage)message;
	        	switch(result.getResultCode()) {
	        	case 34: 
        		
	        		// Code 34 registers the test entry before calling started.
	        		scenario.registry.add(new BtsTestEntry(scenario.identifier, scenario.scenarioId, true));
	        		scenario.callback.started();
	        		// When the scenario is no longer running, false is returned with no timeout
	        		// scheduled and no dispatch loop.
	        		if(scenario.running)
	        		{
	        			TimerService.getInstance().schedule(scenario.timeoutListener, scenario.timeoutMillis);
	        			// The loop ends only once dispatch or the scheduled timeout listener sets
	        			// signalled.
	        			while(!scenario.signalled) {
	            			message = scenario.connection.receiveFromBTS(scenario.scenarioId);
	            			scenario.dispatch(message);
	            		}
	        		}
	        		else
	        			return false;
	        	    break;
        	    
	        	case 27: 
	        		scenario.callback.reportStatus(4);
	        		break;
        		
	        	case 42: 
	        		scenario.callback.reportStatus(6);
	        		break;

	        	// Any other result code is reported as -1.
	        	default: scenario.callback.reportStatus(-1);
	        	}
	        }
	        else if(message instanceof ResultCodeMessage)
	        {
	       		// now loop for other messages
	        	scenario.dispatch(message);
	        	// A ResultCodeMessage reply is dispatched first, then later messages are
	        	// dispatched until signalled.
	        	while(!scenario.signalled) {
	    			message = scenario.connection.receiveFromBTS(scenario.scenarioId);
	    			scenario.dispatch(message);
	    		}
	        }
	        return false;
	    }
    
		@Override
		protected void cleanup()
		{
			// A task-backed worker deletes that task's scenario and clears its started flag, and
			// skips both super.cleanup and finish.
			if (task != null) {
				task.connection.deleteScenario(task.scenarioId);
				task.started = false;
				return;
			}
			super.cleanup();
			scenario.finish();
		}
	}
}
