package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import org.apache.log4j.Logger;

/**
 * Sets the backhaul configuration
 * 
 * 
 */
public class BackhaulScenario implements Scenario {

    /**
     * Message texts, stored encoded and decoded when the class is loaded.
     */
    private static final String[] TEXTS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Debug logger
     */
    private Logger logger;
    /**
     * The callback for reporting the results of the scenario
     */
    private ScenarioCallback callback;
    /**
     * The connection to send and receive messages to BTS
     */
    BtsConnection connection;
    /**
     * Has the scenario been started
     */
    boolean started = false;
    /**
     * Scenario id in BTS protocol
     */
    int scenarioId;

    /**
     * Backhaul configuration data
     */
    private BackhaulConfig params;

    /**
     * Constructor
     * 
     * @param connection Connection to use for the scenario.
     * @param callback Callback to receive the results of the scenario
     * @param params Backhaul configuration data
     */
    public BackhaulScenario(final BtsConnection connection, final ScenarioCallback callback,
            final BackhaulConfig params) {

        boolean flag = BackhaulConfig.switchFlag;
        this.connection = connection;
        this.callback = callback;
        this.params = params;
        logger = Logger.getLogger(getClass());
        // flips the shared flag of BackhaulConfig while the factory flag is set
        if (CoreAssetFactory.snapshotEnabled) {
            BackhaulConfig.switchFlag = !flag;
        }
    }

    @Override
    public void start() {
        if (started) {
            throw new IllegalStateException(TEXTS[4]);
        }
        started = true;
        createWorker().start();
    }

    private AsyncTask createWorker() {
        return new BackhaulWorker(this);
    }

    /**
     * send the backhaul config params to BTS and update the callback
     */
    protected void execute() {
        if (CoreAssetFactory.isSnapshotMode()) {
            callback.notifyFailure(85);
            logger.error(TEXTS[0]);
            return;
        }

        // create scenario and identifier
        scenarioId = connection.createScenario();
        BackhaulParamsMessage request = new BackhaulParamsMessage(scenarioId, params);
        // send command over the network and
        connection.sendToBTS(request);

        // receive the msg over the network
        handleResponse(connection.receiveFromBTS(scenarioId, 60000L));
    }

    /**
     * handles the responses from BTS
     */
    private void handleResponse(BtsMessage msg) {

        // Reject
        if (msg instanceof RejectMessage) {
            callback.notifyFailure(68);
            logger.error(TEXTS[1]);
            return;
        }

        // anything other than an error message is unexpected
        if (!(msg instanceof ErrorMessage)) {
            callback.notifyFailure(28);
            logger.error(TEXTS[2]);
            return;
        }

        ErrorMessage error = (ErrorMessage) msg;
        if (error.isSuccess()) {
            callback.notifySuccess(params);
            return;
        }
        callback.notifyFailure(error.getErrorCode());
        logger.error(TEXTS[3] + error.getErrorText());

    }

    @Override
    public boolean cancel() {
        return true;
    }

    /**
     * Decodes a stored text by XOR-ing each character with a repeating five-value key.
     */
    private static String decode(final String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 90;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 89;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
