/*
 * Runs one BTS test on a background task. It starts the scenario, collects progress messages until
 * a completion message arrives, then runs the off and tech-log steps. start() marks the scenario
 * started and launches TestSequenceTask, whose doWork calls runTestSequence. cancel(), usually
 * from another thread, sets the stopping flag and sends a control request while the test is
 * active. Each stage reports its state to the shared StateReporter and to the TestController. If a
 * stage fails, the state becomes failed and the off and tech-log steps still run, with error
 * reporting turned off.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.message.ConnectionInfoResponse;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCompleteMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

public class TestingScenario extends AbstractBtsScenario implements Scenario {
    private boolean active = false;
    private Object activeLock = new Object();
    /**
     * The object id passed to every runWithTechLog call; both constructors overwrite this default.
     */
    private long techLogId = -1L;
    /**
     * Kept as a field rather than a local, so its count carries across result messages within one
     * receive loop.
     */
    private int retryCount = 0;

    /**
     * Shared singleton, so state changes from this scenario go to the same reporter as everything
     * else using getInstance().
     */
    private StateReporter reporter = StateReporter.getInstance();

    /**
     * Stays BTS unless the five-argument constructor or setTestTarget changes it; it is read when
     * the start message is built.
     */
    private BtsMessage.DestinationType testTarget = BtsMessage.DestinationType.BTS;

    /**
     * start uses entry 0, sendStartTest uses 1 to 5, receiveTestResults uses 6 to 14 and cancel
     * uses 15.
     */
    private static final String[] TEXTS;

    static {
        TEXTS = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode("") };
    }

    public TestingScenario(final BtsConnection connection,
            final TestController testController, long techLogId,
            final String testName) {
        super(connection, testController, testName);
        this.techLogId = techLogId;
    }

    public TestingScenario(final BtsConnection connection,
            final TestController testController, long techLogId,
            final String testName, BtsMessage.DestinationType target) {
        this(connection, testController, techLogId, testName);
        this.testTarget = target;
    }

    /**
     * Restores a text stored XOR-encoded with a five-value key.
     */
    private static String decode(String encoded) {
        // Uses the same scheme as the parent's decode but a different key cycle. For example,
        // index 3 gives key 115.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    @Override
    public void start() {
        // No shown code resets started, so each instance runs once; a second call throws even
        // after the first run has ended.
        if (isStarted()) {
            throw new IllegalStateException(TEXTS[0]);
        }

        // Set before the task launches, so a cancel() that comes right away sees the scenario as
        // started.
        setStarted(true);
        new TestSequenceTask().start();

    }

    @Override
    public boolean cancel() {
        // Cancelling a scenario that was never started does nothing and still returns true.
        if (!isStarted()) {
            return true;
        }

        // This flag does not interrupt the running sequence; runTestSequence reads it only at the
        // end to choose between stopped and completed.
        setStopping(true);
        if (isActive()) {
            // Goes to whichever scenario id was set last, which during the test is the id of the
            // start exchange.
            connection.sendToBTS(new ControlRequest(scenarioId, TEXTS[15]));
        }

        return true;
    }

    /**
     * Returns the Boolean outcome boxed as the Object result that the async task hands back.
     */
    final Object runTestSequence() {
        testController.resetCompleted();
        reporter.setState(TestController.TestState.RESETTING_COMPLETED);

        final boolean couldStartTest = sendStartTest();
        if (!couldStartTest) {
            reporter.setState(TestController.TestState.TESTING_FAILED);
            // Sends the tech log with waitAnswerToOff false, so cleanup failures are only logged.
            // The method returns false from the start step whatever cleanup does.
            runWithTechLog(techLogId, false);
            return couldStartTest;
        }

        // Set only after the start is accepted, so cancel() sends a control request only while
        // results are being collected.
        setActive(true);
        // Start test
        testController.testingStarted();
        reporter.setState(TestController.TestState.TESTING_STARTED);

        final boolean testCompletedSuccessfully = receiveTestResults();
        if (!testCompletedSuccessfully) {
            reporter.setState(TestController.TestState.TESTING_FAILED);
            runWithTechLog(techLogId, false);
            return testCompletedSuccessfully;
        }

        setActive(false);

        // Here waitAnswerToOff is true, so failures in the off or tech-log step reach the
        // controller and set REST_OR_ATION_FAILED.
        final boolean possibleErrorsReported = runWithTechLog(techLogId, true);
        if (!possibleErrorsReported) {
            reporter.setState(TestController.TestState.REST_OR_ATION_FAILED);
            return possibleErrorsReported;
        }

        // A cancel that arrived during the run ends as stopped rather than completed, even though
        // the sequence ran to the end.
        if (isStopping()) {
            testController.testingStopped();
            reporter.setState(TestController.TestState.TESTING_STOPPED);
        } else {
            testController.testingCompleted();
            reporter.setState(TestController.TestState.TESTING_COMPLETED);
        }
        return possibleErrorsReported;
    }
    
    /**
     * Send Start Test command.
     */
    private boolean sendStartTest() {
        scenarioId = connection.createScenario();
        connection.sendToBTS(new ScenarioStartMessage3(scenarioId, TEXTS[5], testTarget));

        final BtsMessage receivedMessage =
                connection.receiveFromBTS(scenarioId, 60000L);
        // A rejection is reported as 68, and any other unexpected reply, a null one included, as
        // 28.
        if (receivedMessage instanceof RejectMessage) {
            logger.debug(TEXTS[4]);
            testController.reportError(68);
            return false;
        } else if (!(receivedMessage instanceof ScenarioResultMessage)) {
            logger.error(TEXTS[1]);
            testController.reportError(28);
            return false;
        }
        final ScenarioResultMessage startResult =
                (ScenarioResultMessage) receivedMessage;
        // The start succeeds only with result code 34; any other code is passed to reportError
        // unchanged.
        if (!(startResult.getResultCode() == 34)) {
            logger.error(TEXTS[3]
                    + startResult.getResultCode() + "");
            testController.reportError(startResult.getResultCode());
            return false;
        }

        logger.debug(TEXTS[2]);
        return true;

    }

    private boolean receiveTestResults() {
        // Set once a test case has executed successfully; later connection info is then only logged.
        boolean testCaseSucceeded = false;
        // Loops until a completion message, a rejection or an unexpected message arrives. Each
        // receive waits up to 60000 ms on the start exchange's scenario id.
        for (;;) {
            final BtsMessage receivedMessage =
                    connection.receiveFromBTS(scenarioId, 60000L);
            if (receivedMessage instanceof RejectMessage) {
                logger.debug(TEXTS[7]);
                testController.reportError(68);
                return false;
            } else if (receivedMessage instanceof ConnectionInfoResponse) {
                final ConnectionInfoResponse testStatus =
                        (ConnectionInfoResponse) receivedMessage;
                logger.debug(TEXTS[10]
                        + testStatus.getConnectionId() + TEXTS[14]
                        + testStatus.getConnectionState() + "");
                // After a successful test case, connection info is logged but no longer passed to
                // the reporter or the controller.
                if (testCaseSucceeded) {
                    logger.debug(TEXTS[6]);
                    continue;
                }
                reporter.reportConnectionInfo(testStatus);
                testController.updateConnectionState(testStatus.getConnectionId(), testStatus
                        .getConnectionState());
                continue;
            } else if (receivedMessage instanceof ScenarioCompleteMessage) {
                final ScenarioCompleteMessage testComplete =
                        (ScenarioCompleteMessage) receivedMessage;

                logger.debug(TEXTS[13]
                        + testComplete.getResultCode() + "");
                reporter.reportScenarioComplete(testComplete);
                testController.scenarioCompleted(testComplete.getResultCode());
                return true;
            } else if (receivedMessage instanceof ResultCodeMessage) {
                final ResultCodeMessage testResult =
                        (ResultCodeMessage) receivedMessage;
                logger.debug(TEXTS[11]
                        + testResult.getStatusCode() + "");

                // Status 34 marks a test case as successful and waits for the next message without
                // sending anything.
                if (testResult.getStatusCode() == 34) {
                    testCaseSucceeded = true;
                    continue;
                }

                logger.error(TEXTS[9]
                        + retryCount + "");
                // Allows two retries per failure streak. With retryCount at 0, two failures send
                // retry requests and bump it to 2; a third failure reports testCaseFailed.
                if (retryCount < 2) {
                    retryCount++;
                    connection.sendToBTS(new ControlRequest(scenarioId, TEXTS[12]));
                    continue;
                }

                testController.testCaseFailed(testResult.getStatusCode());
                // Reset after the failure is reported, so the next failing test case again gets
                // two retries.
                retryCount = 0;
                continue;
            }

            // A null reply is not an instance of any type checked above, so it also ends here.
            logger.error(TEXTS[8]);
            testController.reportError(28);
            return false;
        }

    }

    /**
     * Get active state
     */
    private boolean isActive() {
        synchronized (activeLock) {
            return active;
        }
    }

    /**
     * Set active state
     */
    private void setActive(boolean value) {
        synchronized (activeLock) {
            active = value;
        }
    }

    public BtsMessage.DestinationType getTestTarget() {
        return testTarget;
    }

    public void setTestTarget(BtsMessage.DestinationType testTarget) {
        this.testTarget = testTarget;
    }

    /**
     * Runs the test sequence in the background.
     */
    private class TestSequenceTask extends AsyncTask {
        /**
         * Runs on the background thread, so start() returns at once while the whole exchange
         * continues here.
         */
        public Object doWork() {
            return runTestSequence();
        }
    }

}
