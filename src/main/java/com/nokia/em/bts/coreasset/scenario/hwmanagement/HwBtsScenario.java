/*
 * Runs one hardware request to the BTS and reports the outcome to a HwHandler. start marks the
 * instance as started and hands it to a new HwBtsScenarioTask. execute creates a scenario on the
 * connection, sends a HwRequestMessage carrying the debug flags and destination type, and waits up
 * to 60 seconds for the reply. It then deletes the scenario and maps the reply to exactly one
 * handler call. In snapshot mode it skips the BTS entirely.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import org.apache.log4j.Logger;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.HwRequestMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class HwBtsScenario implements Scenario {
    /** Logger. */
    private Logger logger;
    
    /** debug settings sent with the request. */
    private HwHandler.DebugFlags debugFlags;
    
    /** BTS connection handle. */
    private BtsConnection connection;

    /** BTS hardware handler. */
    private HwHandler hwHandler;

    /** BTS Scenario handle. */
    private int scenarioId;
    
    /**
     * Only start sets this flag and nothing in this class clears it, so each instance can be
     * started once; a second call throws IllegalStateException.
     */
    boolean started;
    
    /**
     * Defaults to BTS; the four-argument constructor overwrites it after delegating, and execute
     * reads it when it builds the request.
     */
    private BtsMessage.DestinationType type = BtsMessage.DestinationType.BTS;

    /** Encoded log and error texts. */
    private static final String[] TEXTS;

    static {
        // Each entry is decoded by XOR-ing every character with a mask chosen by its position
        // modulo 5, cycling 58, 59, 35, 94, 43; for example position 7 gives 7 % 5 = 2, so mask
        // 35.
        String[] encoded = { "", "", "", "", "", "", "" };
        TEXTS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            TEXTS[index] = new String(chars).intern();
        }
    }
    
    /**
     * Constructor. 
     * @param hwMgrConn connection handle to BTS
     * @param hwHandler BTS hardware handler class
     * @param debugFlags - debug settings sent with the request
     */
    public HwBtsScenario(BtsConnection hwMgrConn,
                       HwHandler hwHandler, HwHandler.DebugFlags debugFlags) {
        
        logger = Logger.getLogger(this.getClass());
        this.connection = hwMgrConn;
        this.hwHandler = hwHandler;
        this.debugFlags = debugFlags;
    }
    
    public HwBtsScenario(BtsConnection hwMgrConn,
            HwHandler hwHandler, HwHandler.DebugFlags debugFlags, BtsMessage.DestinationType type) {
        
        this(hwMgrConn, hwHandler, debugFlags);
        this.type = type;
    }

    
    /**
     * Start scenario
     */
    @Override
    public void start() {
        if (started) {
            throw new IllegalStateException(TEXTS[6]);
        }
        
        // The flag is set before the task is created, so a repeated call fails even while the
        // first run is still in progress.
        started = true;
        // start hands this instance to the task and returns; the BTS exchange itself is in
        // execute.
        new HwBtsScenarioTask(this).start();
    }
    
    
    /**
     * Nothing to stop here; interrupting always succeeds.
     */
    @Override
    public boolean cancel() {
        return true;
    }
    
    
    /**
     * Every path that returns calls exactly one handler method and returns true, so the outcome is
     * carried by the handler call, not the return value.
     */
    protected Object execute() {
        // Snapshot mode creates no scenario and sends nothing; the handler gets the fixed result
        // 85.
        if (CoreAssetFactory.isSnapshotMode()) { 
            logger.debug(TEXTS[0]); 
            hwHandler.onResult(85);
            return true;
        }
        
            // The id is kept in the field and tags both the outgoing request and the awaited
            // response.
            scenarioId = connection.createScenario();
            
            // create and send request
            HwRequestMessage req =
                new HwRequestMessage(scenarioId, debugFlags, type);
            
            connection.sendToBTS(req);

            // wait for response
            final BtsMessage response = connection.receiveFromBTS(scenarioId, 60000L /* 60 seconds timeout */);
            // The scenario is deleted as soon as receive returns, before the reply is examined, so
            // it is released alike for success, error, reject, null and unknown replies.
            connection.deleteScenario(scenarioId);

            // Evaluate response
            if (response instanceof ErrorMessage) {
                ErrorMessage errMsgHw =
                    (ErrorMessage) response;
    
                if (errMsgHw.isSuccess()) {
                    logger.debug(TEXTS[1]);
                    hwHandler.onSuccess();
                    return true;
                } else {
                    int errorCode = errMsgHw.getErrorCode();
                    logger.debug(TEXTS[3]);
                    hwHandler.onResult(errorCode);
                    return true;
                }
            } else if (response instanceof RejectMessage) {
                logger.debug(TEXTS[2]);
                // A reject always maps to the fixed result 68, whatever the message holds.
                hwHandler.onResult(68);
                return true;
            }

            // A null reply maps to 87 and any other message type to 28; these two branches log at
            // error level, the earlier ones at debug.
            if (response == null) {
                // Timeout case.
                logger.error(TEXTS[4]);
                hwHandler.onResult(87);
                return true;
            } else {
                logger.error(TEXTS[5]);
                hwHandler.onResult(28);
            }
            
        return true;
    }


    public BtsMessage.DestinationType getType() {
        return type;
    }


    /**
     * Only requests built afterwards see the new value; a request execute has already created
     * keeps the old type.
     */
    public void setType(BtsMessage.DestinationType type) {
        this.type = type;
    }


}
