package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import org.apache.log4j.Logger;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;

public class HwStateScenario implements Scenario {

    HwScenarioListener listener;
    Logger logger;

    BtsConnection connection;
    int scenarioId;

    boolean active;

    /**
     * Creates new HwState scenario
     * 
     * @param connection
     * @param listener
     */
    public HwStateScenario(BtsConnection connection, HwScenarioListener listener) {

        // Logger
        this.logger = Logger.getLogger(this.getClass());

        this.connection = connection;
        this.listener = listener;
        active = false;
    }

    BtsMessage.DestinationType deviceType = BtsMessage.DestinationType.BTS;

    public HwStateScenario(BtsConnection connection, HwScenarioListener listener, BtsMessage.DestinationType deviceType) {
       this(connection,listener);
       this.deviceType = deviceType;
    }

    /**
     * Starts the scenario.
     * 
     * @throws IllegalStateException
     *             if the scenario is running
     */
    @Override
    public void start() {

        if (active) {
            throw new IllegalStateException(encodedMessage);
        }

        active = true;

        // start worker task
        new HwStateWorker(this).start();
    }

    /**
     * Stops the scenario.
     */
    @Override
    public boolean cancel() {
        this.connection.interruptScenario(this.scenarioId);
        return true;
    }

    /** The message to be set if the scenario is already running. */
    private static final String encodedMessage = "";
}
