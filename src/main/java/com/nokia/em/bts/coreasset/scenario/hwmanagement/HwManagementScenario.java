/*
 * Holds the settings and run state of one hardware management request over a BTS connection. start
 * refuses to run twice, marks the scenario running, clears the interrupted flag and hands itself
 * to a HwManagementWorker. The worker reads these package-private fields directly, stores the
 * scenario id it creates, and resets running in its cleanup. cancel acts only while running, and
 * it raises the interrupted flag before interrupting the connection so the worker can treat an
 * empty reply as a cancellation.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import org.apache.log4j.Logger;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;

public class HwManagementScenario implements Scenario {

    private static final int responseTimeout = 120000;

    boolean forced;
    String identifier;
    HwScenarioListener listener;
    Logger logger;

    BtsConnection connection;
    /**
     * Stays 0 until the worker assigns it from createScenario; cancel and the worker's cleanup
     * both use it.
     */
    int scenarioId;

    boolean running;

    /**
     * Set before interruptScenario is called, so it is already visible when the worker's receive
     * returns null.
     */
    boolean interrupted;

    /**
     * Stays BTS unless the five-argument constructor replaces it.
     */
    BtsMessage.DestinationType deviceType = BtsMessage.DestinationType.BTS;
    
    public HwManagementScenario(BtsConnection connection, HwScenarioListener listener, boolean forced, String identifier) {

        // Logger
        this.logger = Logger.getLogger(this.getClass());

        this.connection = connection;
        this.listener = listener;
        this.forced = forced;
        this.identifier = identifier;
        running = false;
    }

    public HwManagementScenario(BtsConnection connection, HwScenarioListener listener, boolean forced, String identifier, BtsMessage.DestinationType deviceType) {
       this(connection, listener, forced, identifier);
    
       this.deviceType = deviceType;
    }

    /**
     * Returns true whether or not a run was in progress; when idle it changes nothing.
     */
    @Override
    public boolean cancel() {
        if (running) {
            interrupted = true;
            connection.interruptScenario(scenarioId);
        }
        return true;
    }

    /**
     * Starts the scenario.
     * 
     * @throws IllegalStateException if the scenario is running.
     */
    @Override
    public void start() {

        // A second start is rejected until the worker's cleanup has cleared running.
        if (running) {
            throw new IllegalStateException(encodedMessage);
        }

        running = true;
        interrupted = false;

        new HwManagementWorker(this).start();
    }

    /** Exception message used when the scenario is already running. */
    private static final String encodedMessage = "";
}
