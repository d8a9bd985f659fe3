/*
 * Runs a self-test on a base-station connection in a background task. start marks the job as
 * started and hands it to a Runner. execute creates a scenario id, builds a start request with or
 * without the parameter, sends it, and waits for a reply. It then reports stages and completion
 * through the StepListener. The static stage field, which RemoteSelfTestScenario also reads and
 * increments, changes which request is sent and whether reporting stops at the first reported
 * stage.
 */
package com.nokia.em.bts.coreasset.scenario.remoteselftest;

import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

public class RemoteSelfTestJob implements Scenario {
	private static final String label;
	BtsConnection connection;
	private StepListener stepListener;
	private String parameter = "";
	private ScenarioStartMessage3 request;
	private AsyncTask worker;
	private int scenarioId;
	boolean started;
	/**
	 * Shared by all instances and by RemoteSelfTestScenario. Zero makes execute stop after the
	 * first stage it reports.
	 */
	public static int stage = 0; 
	
	public RemoteSelfTestJob(BtsConnection connection, StepListener stepListener) {
		this.connection = connection;
		this.stepListener = stepListener;
	}

	public RemoteSelfTestJob(BtsConnection connection, StepListener stepListener, String param) {
		this( connection, stepListener);		
		parameter = param;
	}
	
	@Override
	public void start() {
		// A job runs only once, so a second start throws instead of launching another worker.
		if(this.started) throw new IllegalStateException(strings[2]);
		this.started = true;
		this.worker = new Runner(this);
		this.worker.start();
	}
	
	protected Object execute() {
		// The static value is read once into a local, so every branch below sees the same stage
		// even if another thread changes the field.
		int stageCount = RemoteSelfTestJob.stage;
		stepListener.onStart();
		this.setScenarioId(connection.createScenario());
		if( parameter != null && !parameter.isEmpty() ) {
			request = new ScenarioStartMessage3(this.getScenarioId(), strings[0], this.parameter);
			// a non-zero stage replaces the request with the default one
			if( stageCount != 0 ) {
				request = new ScenarioStartMessage3(this.getScenarioId(), strings[1]);
			}
		} else {
			request = new ScenarioStartMessage3(this.getScenarioId(), strings[1]);
		}

		connection.sendToBTS(request);

			// Blocks for up to 150,000 ms (150 s) for a reply tagged with this scenario's id.
			BtsMessage response = connection.receiveFromBTS(this.getScenarioId(), 150*1000);
			if( response instanceof ScenarioResultMessage ) {
				ScenarioResultMessage srm = (ScenarioResultMessage)response;
				// Result code 34 ends with onComplete. Any other code except 103 returns with no
				// further listener call, and 103 reports stage 0.
				if( srm.getResultCode() == 34 ) {
					stepListener.onComplete();
					return true;
				}
				if( srm.getResultCode() != 103 ) {
					return true;
				}
				stepListener.onStage(0);
				// With stage zero the first reported stage ends the run. Otherwise control falls
				// through, so a 103 result on a link that is still up reports stage 0, then stage
				// 2, then onComplete.
				if( stageCount == 0 ) {
					return true;
				}
			}
			if( response instanceof RejectMessage ) {
				stepListener.onStage(1);
				if( stageCount == 0 ) {
					return true;
				}
			}
			// This is reached for any response not handled above, including null or other message
			// types, and reports stage 2 whenever the link is still connected.
			if( connection.isBTSConnected() ) {
				stepListener.onStage(2);
				if( stageCount == 0 ) {
					return true;
				}
			}
			stepListener.onComplete();
			return true;
	}

	@Override
	public boolean cancel() {

		return true;
	}

	public boolean isStarted() {
		return started;
	}

	public AsyncTask getWorker() {
		return worker;
	}

	public int getScenarioId() {
		return scenarioId;
	}

	public void setScenarioId(int scenarioId) {
		this.scenarioId = scenarioId;
	}
	
	public ScenarioStartMessage3 getRequest() {
		return request;
	}
	
	private static final String[] strings;
	static {
		label = decode("");
		strings = new String[] { decode(""), decode(""), decode("") };
	}

	// XOR-decodes a string literal with a five-character repeating key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			// Each character is XORed with a key chosen by its index modulo 5; for example index 7
			// gives 7 % 5 = 2, so key 127. The result is interned, so equal results share one
			// instance.
			switch( index % 5 ) {
				case 0: key = 28; break;
				case 1: key = 37; break;
				case 2: key = 127; break;
				case 3: key = 127; break;
				default: key = 22; break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

}
