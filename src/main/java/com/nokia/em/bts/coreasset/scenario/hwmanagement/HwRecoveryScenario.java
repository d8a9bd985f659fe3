package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import org.apache.log4j.Logger;
import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.HwRecoveryMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

/**
 * The HwRecovery scenario.
 * 
 */

public class HwRecoveryScenario implements Scenario {

    private Logger logger;

    // hw recovery properties
    private boolean enabled;
    private boolean acknowledged;
    private boolean reported;

    private BtsConnection connection;
    private HwRecoveryListener callback;

    private int scenarioId;

    boolean started;

    private BtsMessage.DestinationType deviceType = BtsMessage.DestinationType.BTS;
    
    /**
     * Creates new HW recovery scenario with default values.
     * 
     * @param connection
     *            the bts connection.
     * @param callback
     *            the callback object.
     */
    public HwRecoveryScenario(BtsConnection connection, HwRecoveryListener callback) {

        // Logger
        this.logger = Logger.getLogger(this.getClass());

        this.connection = connection;
        this.callback = callback;

        // hw recovery properties keep defaults
    }

    public HwRecoveryScenario(BtsConnection connection, HwRecoveryListener callback, BtsMessage.DestinationType deviceType) {
        this(connection,callback);
        this.deviceType = deviceType;
    }
    
    /**
     * Creates new HW recovery scenario.
     * 
     * @param connection
     *            the bts connection.
     * @param callback
     *            the callback object.
     * @param enabled
     *            enabling of the recovery.
     * @param acknowledged
     *            the acknowledged flag of the recovery message.
     * @param reported
     *            the reported flag of the recovery message.
     */
    public HwRecoveryScenario(final BtsConnection connection, final HwRecoveryListener callback, final BtsMessage.DestinationType deviceType,
        final boolean enabled, final boolean acknowledged, final boolean reported) {

        this(connection, callback,deviceType);

        // hw recovery properties
        this.enabled = enabled;
        this.acknowledged = acknowledged;
        this.reported = reported;
    }

    /**
     * Starts the scenario.
     * 
     * @throws IllegalStateException
     *             if the scenario is running
     */
    @Override
    public void start() {

        if (started) {
            throw new IllegalStateException(logMessages[3]);
        }

        started = true;
        new HwRecoveryWorker(this).start();
    }

    protected Object execute() {
        if (CoreAssetFactory.isSnapshotMode()) {
            logger.debug(logMessages[0]);
            callback.onFailure(85);
            return true;
        }

        // create new scenario with connection
        scenarioId = connection.createScenario();

        // send HW recovery message to bts
        HwRecoveryMessage hwRecoveryMessage = new HwRecoveryMessage(scenarioId, deviceType,enabled, acknowledged, reported);
        connection.sendToBTS(hwRecoveryMessage);
        callback.onStart();

        // wait response
        BtsMessage response = connection.receiveFromBTS(scenarioId, 60000);

        if (response instanceof ErrorMessage) {
            ErrorMessage errorMessage = (ErrorMessage)response;
            if (!errorMessage.isSuccess()) {
                callback.onFailure(errorMessage.getErrorCode());
            } else {
                callback.onSuccess();
            }
        } else if (response instanceof RejectMessage) {
            callback.onFailure(68);
        } else if (response != null) {
            logger.error(logMessages[1]);
            callback.onFailure(28);
        } else {
            logger.error(logMessages[2]);
            callback.onFailure(87);
        }

        started = false;
        // release resources
        connection.deleteScenario(scenarioId);

        return true;
    }

    /**
     * Stops the scenario.
     */
    @Override
    public boolean cancel() {
        return true;
    }

    private static final String[] logMessages =
    
    {
    "",
    "",
    "",
    "",
    
    };

}
