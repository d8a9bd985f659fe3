/*
 * Runs one antenna setting exchange for an AntennaSettingScenario. doWork creates a connection
 * scenario, sends an AntennaSetRequest for the owner's antenna id and destination, waits for one
 * reply and reports it to the owner's handler. cleanup deletes that scenario, logs any failure and
 * clears the owner's running flag. Unlike ParamTask, the scenario id is kept on the task rather
 * than on the owner.
 */
package com.nokia.em.bts.coreasset.scenario.antennamanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.AntennaAckMessage;
import com.nokia.em.bts.coreasset.message.AntennaSetRequest;
import com.nokia.em.bts.coreasset.message.AntennaStatusResponse;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

class SettingTask extends AsyncTask<Object> {
    
    /**
     * Stays 0 when snapshot mode returns before a scenario is created.
     */
    int scenarioId;
    
	final AntennaSettingScenario owner ;

	/**
	 * Log texts filled by the static initializer; indices 1 to 5 are used by doWork and index 0 by
	 * cleanup.
	 */
	private static final String[] TEXTS = new String[6];

	static {
		String[] encoded = { "", "", "", "", "", "" };
		for (int n = 0; n < encoded.length; n++) {
			TEXTS[n] = decode(encoded[n]);
		}
	}

	// Texts are stored XOR-ed with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 77;
					break;
				default:
					key = 122;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}
	
	SettingTask(AntennaSettingScenario owner)
	{
    	this.owner = owner;
	}
	
	
	/**
	 * Always returns true; the outcome reaches the caller only through the owner's handler.
	 */
	protected Object doWork() {
		BtsMessage bm;
		
		// In snapshot mode the connection and the handler are never called, unlike the parameter
		// scenario, which reports code 85.
		if (CoreAssetFactory.isSnapshotMode()) {
            return true;
        }
		
        scenarioId = owner.connection.createScenario();
		
		AntennaSetRequest asr = new AntennaSetRequest(scenarioId,
				owner.antennaId, owner.destination);
		owner.connection.sendToBTS(asr);
		
		bm = owner.connection.receiveFromBTS(scenarioId);
		
		// Replies are checked in order: an ack gives setting event 40, an ErrorMessage gives 31, a
		// status response goes to onStatusReceived, and anything else, null included, gives 28.
		if (bm instanceof AntennaAckMessage) {
			owner.logger.debug(TEXTS[2]);
			owner.handler.onSettingEvent(40, owner.antennaId); 
			return true;
		}

		if (bm instanceof ErrorMessage) {
			ErrorMessage em = (ErrorMessage)bm;
			// Event 31 is sent whatever isSuccess returns; the negated flag and the error text
			// appear only in the log.
			owner.logger.debug(TEXTS[4] + !em.isSuccess() + TEXTS[3] + em.getErrorText() );
			owner.handler.onSettingEvent(31, owner.antennaId);
			return true;
		}
		
		if (bm instanceof AntennaStatusResponse) {
			owner.logger.debug(TEXTS[1]);
			AntennaStatusResponse asmr = (AntennaStatusResponse)bm;
			// A status reply passes its status and detail on and sends no setting event.
			owner.handler.onStatusReceived(asmr.getStatus(), asmr.getDetail(), owner.antennaId);
		} else {
			owner.logger.debug(TEXTS[5]);
			owner.handler.onSettingEvent(28, owner.antennaId);
		}

		return true;
	}

	@Override
	protected void cleanup() {
		// Deletes the scenario created in doWork; after a snapshot-mode run this is id 0.
		owner.connection.deleteScenario(scenarioId);
		
		// Any exception from getResult is logged and swallowed, so running is still reset below.
		try { getResult(); }
		catch (Exception e) 
		{ 
		    owner.logger.error( TEXTS[0], e);  
		}
		owner.running = false;
	}
}
