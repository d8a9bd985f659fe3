/*
 * Drives one software-management exchange with the node on a background task and passes the
 * results to a ScenarioCallback. start() marks the scenario running and launches a ScenarioTask,
 * whose doWork calls runScenario and clears running when it returns or throws; cancel() sets
 * stopRequested and interrupts the current scenario id. runScenario gets an id, sends a
 * ScenarioStartMessage2 to the configured destination and waits for a reply. For a pending
 * ErrorMessage it waits again for the final reply, and each outcome maps to completed,
 * reportValue, reportStatus or reportError. stopRequested and scenarioId are shared between the
 * caller's thread and the task.
 */
package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CoreAssetValueMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage2;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import org.apache.log4j.Logger;

/** Scenario control class.
 */
public class SoftwareManagementScenario implements Scenario {

    /** The node connection. */
    BtsConnection connection;
    /** Logging. */
    private Logger log = Logger.getLogger(getClass());
    /** Receiver of the scenario results. */
    private ScenarioCallback listener;
    /** Flag controlling scenario state. */
    boolean running;
    /** Flag controlling scenario interruption. */
    private volatile boolean stopRequested;

    /** RP scenario ID. */
    volatile int scenarioId;

    /** Scenario timeout is set to 4 minutes (msec). */
    private static final int TIMEOUT_MS = 240000;

    private static final String[] MESSAGES;
    static {
        // logTag is a blank final assigned in this initializer; Java accepts this before its
        // declaration because the name appears only as an assignment target.
        logTag = decode("");
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        MESSAGES = decoded;
    }

    public static final String logTag;

    /** The destination entity of the messages. By default: BTS. */
    private DestinationType messageTarget = DestinationType.BTS;

    public SoftwareManagementScenario(
            BtsConnection con,
            ScenarioCallback reporter) {
        this.connection = con;
        this.listener = reporter;
        this.running = false;
    }

    /** Initialize the controller class.
     *
     * @param con
     *            active connection to the node
     * @param reporter
     *            listener implementation
     * @param messageTarget
     *            destination entity of the messages
     */
    public SoftwareManagementScenario(
            BtsConnection con,
            ScenarioCallback reporter, DestinationType messageTarget) {
        this(con, reporter);
        this.messageTarget = messageTarget;
    }

    /** Start the scenario.
     *
     * @throws IllegalStateException
     *             when the scenario is already running
     */
    @Override
    public void start() {
        try {
            // A second start() while the task is still running is refused; running is cleared only
            // when runScenario ends, so a finished scenario can be started again.
            if( this.running ) {
                throw new IllegalStateException(MESSAGES[0]);
            }

            this.running = true;
            // Cleared before the task starts, so a cancel from an earlier run does not stop this
            // one.
            this.stopRequested = false;
            new ScenarioTask(this).start();
        } catch(IllegalStateException ex) {
            throw ex;
        }
    }

    /** Interrupt the scenario if it is running.
     * Sends an interrupt for the current scenario id.
     * @return always true
     */
    @Override
    public boolean cancel() {
        try {
            // When nothing is running, cancel() does nothing and still returns true.
            if( this.running ) {
                this.stopRequested = true;
                this.connection.interruptScenario(this.scenarioId);
            }
            return true;
        } catch(IllegalStateException ex) {
            throw ex;
        }
    }

    protected Object runScenario() {
        // mode is read once. Every early return below is guarded by mode == 0, so with any other
        // value control continues into the following checks and more callbacks can fire for the
        // same reply.
        int mode = SoftwareManagementSettings.mode;
        if (CoreAssetFactory.isSnapshotMode()) {
            this.log.debug(MESSAGES[3]);
            this.listener.reportStatus(85);
            return null;
        }

        // Get a scenario id for this activity
        this.scenarioId = this.connection.createScenario();
        // a stop that came before the id was made ends the wait below
        if (this.stopRequested) {
            this.connection.interruptScenario(this.scenarioId);
        }

        // Send the start message to BTS
        this.connection.sendToBTS(new ScenarioStartMessage2(this.scenarioId, this.messageTarget));

        // Wait for a response from the BTS
        // No response is received during 60 seconds, scenario is failed
        BtsMessage btsMessage = this.connection.receiveFromBTS(this.scenarioId, 60000);

        if (btsMessage instanceof ErrorMessage) {
            ErrorMessage error = (ErrorMessage) btsMessage;

            // When the error is marked pending, btsMessage is replaced by a second receive with
            // the longer timeout, and the checks at the end of the method then see this second
            // message.
            if (error.isPending()) {
                // Wait for the final response, up to the scenario timeout
                btsMessage = this.connection.receiveFromBTS(this.scenarioId, TIMEOUT_MS);

                if (btsMessage instanceof CoreAssetValueMessage) {
                    CoreAssetValueMessage response = (CoreAssetValueMessage) btsMessage;
                    int typeCode = response.getTypeCode();

                    // Type code 36 goes to completed(); with mode 0 nothing else is reported for
                    // it.
                    if (typeCode == 36) {
                        this.log.debug(MESSAGES[10]);
                        this.listener.completed();
                        if (mode == 0) {
                            return null;
                        }
                    }

                    this.log.debug(MESSAGES[4]);
                    String value = response.getValue();

                    // A value message without a value is reported as a status carrying its type
                    // code; with mode 0, reportValue is not reached.
                    if (value == null) {
                        this.listener.reportStatus(typeCode);
                        if (mode == 0) {
                            return null;
                        }
                    }
                    this.listener.reportValue(typeCode, value);
                    if (mode == 0) {
                        return null;
                    }
                }

                if (btsMessage instanceof RejectMessage) {
                    this.log.error(MESSAGES[8]);
                    // A reject during the long wait goes to reportValue with code 68 and a fixed
                    // text, unlike the status-only report for a reject of the first request.
                    this.listener.reportValue(68, MESSAGES[5]);
                    if (mode == 0) {
                        return null;
                    }
                }

                if (btsMessage == null) {
                    // Timeout occurred
                    if (this.stopRequested) {
                        this.log.debug(MESSAGES[6]);
                        if (mode == 0) {
                            return null;
                        }
                    }
                    this.log.debug(MESSAGES[1]);
                    this.listener.reportStatus(87);
                    if (mode == 0) {
                        return null;
                    }
                }

                this.log.error(MESSAGES[11]);
                this.listener.reportStatus(28);
                if (mode == 0) {
                    return null;
                }
            }

            // Reached for a non-pending error, which is passed on with its own code through
            // reportError.
            int errorCode = error.getErrorCode();
            this.log.debug(MESSAGES[7] + errorCode);
            this.listener.reportError(errorCode);
            if (mode == 0) {
                return null;
            }
        }

        if (btsMessage instanceof RejectMessage) {
            this.log.error(MESSAGES[13]);
            this.listener.reportStatus(68);
            if (mode == 0) {
                return null;
            }
        }

        // Same timeout handling as on the pending path: silent when a stop was requested, 87
        // otherwise.
        if (btsMessage == null) {
            // Timeout occurred
            if (this.stopRequested) {
                this.log.debug(MESSAGES[2]);
                if (mode == 0) {
                    return null;
                }
            }
            this.log.debug(MESSAGES[9]);
            this.listener.reportStatus(87);
            if (mode == 0) {
                return null;
            }
        }

        // Fallback for a first reply of any other message type.
        this.log.error(MESSAGES[12]);
        this.listener.reportStatus(28);
        return null;
    }

    // XOR-decodes a string with a five-character key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    private static class ScenarioTask extends AsyncTask {

        /**
         * Holding the scenario lets doWork call the protected runScenario and reset running.
         */
        private final SoftwareManagementScenario scenario;

        ScenarioTask(SoftwareManagementScenario scenario) {
            this.scenario = scenario;
        }

        @Override
        protected Object doWork() {
            try {
                // runScenario returns null on every path, and that becomes the task result.
                return scenario.runScenario();
            } finally {
                // The scenario has finished, whatever the outcome
                scenario.running = false;
            }
        }
    }
}
