/*
 * Runs the two steps that return a BTS to its normal state after a test: switching the test level
 * off, then sending a tech-log request. Each step is its own request/response exchange under a
 * fresh scenario id. runWithTechLog chains the steps and skips the tech-log request when switching
 * off fails. Every failure is logged, but an error code goes to the TestController only when
 * waitAnswerToOff is true. The started and stopping flags each have their own lock, so one thread
 * can set them while another reads them.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.message.ScenarioTestLevelRequest;
import com.nokia.em.bts.coreasset.message.SetTestLevelRequest;
import com.nokia.em.bts.coreasset.message.StatusCodeMessage;
import com.nokia.em.bts.coreasset.message.SetTestLevelResponse;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.TechLogFile;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AbstractBtsScenario {

    /**
     * Type value given to each TechLogFile built in sendTechLog.
     */
    protected final static long TECH_LOG_TYPE = 427L;
    protected final static String SCENARIO_TITLE;

    /**
     * sendTestLevelOff uses entries 0 to 3 and sendTechLog uses entries 4 to 8. Entry 5 is sent as
     * a request argument, not logged.
     */
    private static final String[] TEXTS;

    static {
        // Decoded once at class load and interned, so every use shares one String instance per
        // text.
        SCENARIO_TITLE = decode("");
        TEXTS = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("") };
    }

    protected BtsConnection connection = null;
    protected TestController testController = null;
    protected String testName = null;

    /**
     * Overwritten by each exchange with a new id from createScenario(), and replies are matched by
     * it, so it always holds the id of the latest request.
     */
    protected int scenarioId;

    private boolean started = false;
    private Object startedLock = new Object();

    private boolean stopping = false;
    private Object stoppingLock = new Object();

    /**
     * Built from getClass(), so log lines are attributed to the concrete subclass, not to this
     * class.
     */
    protected Logger logger = Logger.getLogger(getClass());

    protected AbstractBtsScenario(final BtsConnection connection,
            final TestController testController, final String testName) {
        this.connection = connection;
        this.testController = testController;
        this.testName = testName;
    }

    /**
     * Restores a text stored XOR-encoded with a five-value key.
     */
    private static String decode(String encoded) {
        // XORs a copy of the characters in place, with a key that cycles by position. For example,
        // index 7 gives 7 % 5 = 2, so key 123.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Switches the test level off without reporting errors; a failure only shows up as a false
     * return and a log line.
     */
    protected boolean runOffCheck() {
        return sendTestLevelOff(false);
    }

    /**
     * The tech-log request is sent only after the off step succeeds. One waitAnswerToOff value
     * controls error reporting in both steps.
     */
    protected boolean runWithTechLog(long objId, boolean waitAnswerToOff) {
        final boolean testOffSuccess = sendTestLevelOff(waitAnswerToOff);
        if (!testOffSuccess) {
            return testOffSuccess;
        }
        return sendTechLog(objId, waitAnswerToOff);
    }

    protected void setStopping(final boolean value) {
        synchronized (stoppingLock) {
            stopping = value;
        }
    }

    protected boolean isStopping() {
        synchronized (stoppingLock) {
            return stopping;
        }
    }

    protected void setStarted(final boolean value) {
        synchronized (startedLock) {
            started = value;
        }
    }

    protected boolean isStarted() {
        synchronized (startedLock) {
            return started;
        }
    }

    /**
     * Send Test Level command.
     */
    private boolean sendTestLevelOff(boolean waitAnswerToOff) {
        // A fresh scenario id per request keeps this reply apart from replies to earlier
        // exchanges.
        scenarioId = connection.createScenario();
        connection.sendToBTS(new SetTestLevelRequest(scenarioId, TestController.TestLevel.OFF
                        .getTestLevelString()));

        // Waits up to 60000 ms for a reply to this id. A null result is neither a RejectMessage
        // nor a SetTestLevelResponse, so it would take the second failure branch.
        final BtsMessage receivedMessage =
                connection.receiveFromBTS(scenarioId, 60000L);

        if (receivedMessage instanceof RejectMessage) {
            logger.debug(TEXTS[3]);
            if (waitAnswerToOff) {
                testController.reportError(68);
            }
            return false;

        } else if (!(receivedMessage instanceof SetTestLevelResponse)) {
            logger.error(TEXTS[2]);
            if (waitAnswerToOff) {
                testController.reportError(30);
            }
            return false;

        }

        final SetTestLevelResponse setTestLevelResponse =
                (SetTestLevelResponse) receivedMessage;
        // Only status code 36 counts as success; any other code on a well-formed response is
        // logged and, if requested, reported as 30.
        if (setTestLevelResponse.getStatusCode() != 36) {
            logger.error(TEXTS[0]);
            if (waitAnswerToOff) {
                testController.reportError(30);
            }
            return false;
        }

        logger.debug(TEXTS[1]);
        return true;
    }

    /**
     * Send TechLog.
     */
    private boolean sendTechLog(long objId, boolean waitAnswerToOff) {
        scenarioId = connection.createScenario();
        // The request carries a one-element list holding a TechLogFile built from TECH_LOG_TYPE,
        // the given object id and the test name.
        TechLogFile techLog = new TechLogFile(TECH_LOG_TYPE, objId, testName);
        List techLogFiles = new ArrayList();
        techLogFiles.add(techLog);

        connection.sendToBTS(new ScenarioTestLevelRequest(scenarioId, testName,
                        TEXTS[5], techLogFiles));

        final BtsMessage receivedMessage =
                connection.receiveFromBTS(scenarioId, 60000L);

        if (receivedMessage instanceof RejectMessage) {
            logger.debug(TEXTS[6]);
            if (waitAnswerToOff) {
                testController.reportError(68);
            }
            return false;
        } else if (!(receivedMessage instanceof StatusCodeMessage)) {
            logger
                    .error(TEXTS[7]);
            if (waitAnswerToOff) {
                testController.reportError(30);
            }
            return false;
        }

        final StatusCodeMessage statusCodeMessage =
                (StatusCodeMessage) receivedMessage;
        // Same rule as in the off step: success needs status 36, and any other status is reported
        // as 30.
        if (statusCodeMessage.getStatusCode() != 36) {
            logger.error(TEXTS[4]);
            if (waitAnswerToOff) {
                testController.reportError(30);
            }
            return false;
        }

        logger.debug(TEXTS[8]);
        return true;
    }

}
