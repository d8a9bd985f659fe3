package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import org.apache.log4j.Logger;

import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Scenario that can be interrupted during execution.
 * 
 */

public class InterruptibleHwScenario implements Scenario {
    /** BTS connection handle. */
    BtsConnection connection;

    /** Parent scenario handler. */
    HwHandler scenarioHandler;
    
    /** Defines if scenario is running */
    boolean running; 
    
    /** BTS Scenario handle. */
    int scenarioId;
    
    /** Logger. */
    Logger logger;
    
    /** Enabling/disabling interruptable message */
    boolean enabled;
    
    /** Defines if interrupt has already requested */
    boolean interruptRequested;
    
    public InterruptibleHwScenario(BtsConnection hwMgrConn,
            HwHandler scenarioHandler, boolean enabled) {
        logger = Logger.getLogger(this.getClass());
        connection = hwMgrConn;
        this.scenarioHandler = scenarioHandler;
        this.enabled = enabled;
        running = false; 
    }

    public InterruptibleHwScenario(BtsConnection hwMgrConn,
            HwHandler scenarioHandler, boolean enabled, BtsMessage.DestinationType type) {
        
        this(hwMgrConn, scenarioHandler, enabled);
        this.type = type;
    }
    
    /** Defines destination type (or address) for scenario */
    BtsMessage.DestinationType type = BtsMessage.DestinationType.BTS;

    /** Encoded error text. */
    private static final String TEXT;

    static {
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 2;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        TEXT = new String(chars).intern();
    }
    
    /**
     * Starts the scenario.
     */
    @Override
    public void start() {
        if (running) {
            throw new IllegalStateException(TEXT);
        }
        running = true; 
        interruptRequested = false;
        new InterruptibleHwScenarioTask(this).start();
    }

    /**
     * Stops the scenario without waiting for the response.
     * @return true as response is not needed any more
     */
    @Override
    public boolean cancel() {
        if (running) {
            interruptRequested = true;
            connection.interruptScenario(scenarioId);
        }
        return true;
    }
}
