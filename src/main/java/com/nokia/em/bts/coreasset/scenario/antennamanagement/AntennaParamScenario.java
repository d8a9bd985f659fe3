/*
 * Sends one antenna tilt and azimuth configuration request over a BtsConnection on a background
 * task and reports the outcome to an AntennaEventHandler. start() marks the scenario running and
 * launches a ParamTask, whose doWork calls applyParameters and whose cleanup deletes the
 * connection scenario and clears running. applyParameters creates a scenario id, sends the
 * request, waits for one reply under that id and maps it to onParamOk or onParamError. The
 * connection, logger, scenarioId and running fields are package-visible because ParamTask reads
 * and resets them.
 */
package com.nokia.em.bts.coreasset.scenario.antennamanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.AntennaConfigRequest;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.message.ErrorMessage;

import org.apache.log4j.Logger;

public class AntennaParamScenario implements Scenario {
	
    private AntennaEventHandler handler;
    /**
     * Assigned by applyParameters and read by ParamTask.cleanup for deleteScenario; in snapshot
     * mode it is not assigned, so it keeps its previous value (0 on a first run).
     */
    int scenarioId;
	/**
	 * Set by start and cleared only by ParamTask.cleanup.
	 */
	boolean running = false;
	
	BtsConnection connection;
	Logger logger;

	private float tilt;
	private float azimuth;
	private int antennaIndex;

	/**
	 * Read on the task's thread when the request is built, so a change must happen before start to
	 * affect this run.
	 */
	private DestinationType destination = DestinationType.BTS;

	/**
	 * Filled once by the static initializer below; the indices are used by start's exception and
	 * by the log lines in applyParameters.
	 */
	private static final String[] TEXTS = new String[7];

	static {
		String[] encoded = { "", "", "", "", "", "", "" };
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
					key = 99;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 103;
					break;
				default:
					key = 101;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}

	
	public AntennaParamScenario(BtsConnection c, AntennaEventHandler handler, int antennaIndex,
            float tilt, float azimuth) {
		super();
		logger = Logger.getLogger(getClass());
		
		this.connection = c;
		this.handler = handler;
		this.antennaIndex = antennaIndex;
		this.tilt = tilt;
		this.azimuth = azimuth;
        
    }
	
	
	public AntennaParamScenario(BtsConnection c, AntennaEventHandler handler, int antennaIndex,
            float tilt, float azimuth, DestinationType destination) {
		
		// Delegating first sets the logger and all other fields, then overrides the BTS default.
		this(c,handler, antennaIndex, tilt, azimuth);
		this.destination = destination;
	}

	
	@Override
    public void start() {
		// A second call throws until the previous task's cleanup has reset running.
		if (running) {throw new IllegalStateException(TEXTS[0]);}
		
        running = true;
        
		// Returns at once; the request and the handler callback happen on the ParamTask.
		new ParamTask(this).start();
    }

    
    /**
     * Returns true without stopping or touching a task that is already running.
     */
    @Override
    public boolean cancel() {
        return true;
    }
    
    
	/**
	 * Called from ParamTask.doWork; always returns true, and the real outcome reaches the caller
	 * only through the handler.
	 */
	protected Object applyParameters()
    {
	    // Snapshot mode reports error code 85 without creating a scenario or contacting the
	    // connection.
	    if (CoreAssetFactory.isSnapshotMode()) {
	        logger.debug(TEXTS[2]);
	        handler.onParamError(85, antennaIndex);
	        return true;
	    }

        // Kept in the field so ParamTask.cleanup can delete this scenario afterwards.
        this.scenarioId = connection.createScenario();
	    
    	AntennaConfigRequest msg = new AntennaConfigRequest(scenarioId, antennaIndex, tilt, azimuth, destination);
    	
    	connection.sendToBTS(msg);
    	BtsMessage bm = connection.receiveFromBTS(scenarioId);
    	
    	// An ErrorMessage carries both outcomes: isSuccess true leads to onParamOk, false passes
    	// its own error code on.
    	if (bm instanceof ErrorMessage ) {
    		ErrorMessage em = (ErrorMessage)bm;
    		if (!em.isSuccess()) {
    			logger.debug(TEXTS[4]);
    			handler.onParamError(em.getErrorCode(), antennaIndex);
    		} else {
    			logger.debug(TEXTS[3]);
    			handler.onParamOk(antennaIndex);
    		}
    	} else {
    		// Any other message type, or no message at all, ends with error code 28; only the log
    		// line differs.
    		if (bm != null) {
    		    logger.debug(TEXTS[1] + bm.getClass() + TEXTS[5] );
    		} else {
    		    logger.debug(TEXTS[6]);
    		}
    		handler.onParamError(28, antennaIndex);
    	}
    	
    	return true;
    }
    
    public DestinationType getDestination() {
        return destination ;
    }


    public void setDestination(DestinationType destination) {
        this.destination = destination ;
    }
}
