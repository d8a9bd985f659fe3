/*
 * Runs one request/reply exchange with a BTS on a background AsyncTask and reports the outcome
 * through ScenarioCallback. start() refuses a second run while one is active and launches Worker.
 * Worker's doWork() calls execute(), and its cleanup() deletes the scenario and clears started.
 * execute() registers a scenario on the connection, sends a ScenarioCreateMessage and waits for a
 * reply; when retries are enabled it resends after each RejectMessage, up to a bounded count.
 * handleResponse() then turns the final reply into either a BackhaulConfig built from the reply's
 * DOM node or a numbered failure code.
 */
package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class BackhaulParamsScenario implements Scenario {
    /**
     * With retries enabled, a reject is resent while attempts is below 3 at the check. Because
     * attempts starts at 0, at most 4 sends happen in total.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Package-visible so that Worker.cleanup() can delete the scenario.
     */
    BtsConnection connection;
    private ScenarioCallback callback;
    /**
     * Reset to 0 by each execute() and incremented on every shouldRetry() call, whether or not a
     * retry follows.
     */
    private int attempts;
    /**
     * Five texts: entries 0 to 3 are logged on failure paths, and entry 4 is the
     * IllegalStateException message for a repeated start().
     */
    private static final String[] MESSAGES;
    private Logger logger;
    /**
     * Pause between a reject and the resend, 10 000 ms by default; it can be changed with
     * setRetryDelay().
     */
    private long retryDelay = 10000L;
    private boolean retryEnabled;
    /**
     * Set by start() and cleared by Worker.cleanup().
     */
    boolean started = false;
    /**
     * Id returned by connection.createScenario(). It is used as the message transaction id and as
     * the key for receiveFromBTS and deleteScenario.
     */
    int scenarioId;

    // Decodes the string table.
    static {
        // Same chained fill as the other tables, but with five steps. Step -1 fills slot 0, steps
        // 0 to 2 fill slots 1 to 3, and step 3 fills slot 4 and publishes the array.
        String[] strings = new String[5];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char ch = work[index];
                        int key;
                        // Position mod 5 picks one of five keys; the keys for positions 0 and 1
                        // are equal.
                        switch (pos % 5) {
                            case 0:
                                key = 71;
                                break;
                            case 1:
                                key = 71;
                                break;
                            case 2:
                                key = 2;
                                break;
                            case 3:
                                key = 25;
                                break;
                            default:
                                key = 33;
                                break;
                        }
                        work[index] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            target = strings;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            target = strings;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[slot] = value;
                            target = strings;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[slot] = value;
                            MESSAGES = strings;
                            break outer;
                        default:
                            target[slot] = value;
                            target = strings;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * Reads BackhaulConfig.switchFlag once. When the flag is set, constructing a scenario flips
     * the static CoreAssetFactory.snapshotEnabled value for the whole class, not just for this
     * scenario.
     */
    public BackhaulParamsScenario(BtsConnection btsconnection, ScenarioCallback scenariocallback, boolean retryEnabled) {
        boolean flag1 = BackhaulConfig.switchFlag;
        connection = btsconnection;
        callback = scenariocallback;
        logger = Logger.getLogger(getClass());
        this.retryEnabled = retryEnabled;
        if (flag1)
            CoreAssetFactory.snapshotEnabled = !CoreAssetFactory.snapshotEnabled;
    }

    @Override
    public void start() {
        // A second start() made before cleanup() has reset started throws IllegalStateException
        // instead of launching another worker.
        if (started)
            throw new IllegalStateException(MESSAGES[4]);
        started = true;
        createWorker().start();
    }

    private AsyncTask createWorker() {
        return new Worker(this);
    }

    protected void execute() {
        // In snapshot mode this reports failure 85 and returns before any scenario is created on
        // the connection.
        if (CoreAssetFactory.isSnapshotMode()) {
            callback.notifyFailure(85);
            logger.error(MESSAGES[2]);
            return;
        }
        // The scenario id must exist before the message is built, because it becomes the message's
        // transaction id.
        scenarioId = connection.createScenario();
        BtsMessage btsmessage = null;
        ScenarioCreateMessage scenariocreatemessage = new ScenarioCreateMessage(scenarioId);
        attempts = 0;
        do {
            try {
                connection.sendToBTS(scenariocreatemessage);
                // Waits up to 60 000 ms for a reply addressed to this scenario id.
                btsmessage = connection.receiveFromBTS(scenarioId, 60000L);
                // Only a reject with retries enabled leads to the pause. A continue inside a
                // do-while jumps to the loop condition, so shouldRetry() is still evaluated.
                if (!retryEnabled || !isRejectReply(btsmessage))
                    continue;
                Thread.sleep(retryDelay);
            } catch (InterruptedException interruptedexception) {
                // The exception is logged and swallowed, and the loop condition still runs on the
                // last reply, so an interrupt does not end the retries.
                logger.error(MESSAGES[3], interruptedexception);
            }
        } while (shouldRetry(btsmessage));
        // A null reply matches neither type check in handleResponse() and ends in failure 28.
        handleResponse(btsmessage);
    }

    /**
     * Returns true only for a reject, with retries enabled and attempts below MAX_ATTEMPTS.
     * attempts is incremented after the decision; for example, the check with attempts 3 returns
     * false and leaves the counter at 4.
     */
    private boolean shouldRetry(BtsMessage btsmessage) {
        boolean retry;
        if (retryEnabled)
            retry = isRejectReply(btsmessage) ? attempts < MAX_ATTEMPTS : false;
        else
            retry = false;
        attempts++;
        return retry;
    }

    private boolean isRejectReply(BtsMessage btsmessage) {
        // instanceof is false for null, so a missing reply is never treated as a reject.
        return btsmessage instanceof RejectMessage;
    }

    private void handleResponse(BtsMessage btsmessage) {
        // A reject gives failure 68, a NodeReplyMessage gives success, and anything else gives
        // failure 28. When switchFlag is set the early returns are skipped, so a reject also
        // reaches failure 28 and a success is followed by failure 28.
        boolean flag = BackhaulConfig.switchFlag;
        if (btsmessage instanceof RejectMessage) {
            callback.notifyFailure(68);
            logger.error(MESSAGES[0]);
            if (!flag)
                return;
        }
        if (btsmessage instanceof NodeReplyMessage) {
            Node node = ((NodeReplyMessage)btsmessage).getNode();
            // The callback receives a new BackhaulConfig built from the reply's DOM node.
            callback.notifySuccess(new BackhaulConfig(node));
            if (!flag)
                return;
        }
        callback.notifyFailure(28);
        logger.error(MESSAGES[1]);
    }

    @Override
    public boolean cancel() {
        // Returns true without stopping the worker or touching the connection.
        return true;
    }

    /**
     * Lets subclasses or code in the same package change the wait between retries.
     */
    protected void setRetryDelay(long delayMillis) {
        retryDelay = delayMillis;
    }

    /**
     * Static nested class that holds an explicit reference to the scenario and reaches its
     * package-visible fields from cleanup().
     */
    static class Worker extends AsyncTask {
        final BackhaulParamsScenario owner;

        Worker(BackhaulParamsScenario owner) {
            this.owner = owner;
        }

        @Override
        protected Object doWork() {
            owner.execute();
            return null;
        }

        @Override
        protected void cleanup() {
            // Deletes the id set by the latest execute(). If execute() returned early in snapshot
            // mode, scenarioId still holds its earlier value, which is 0 before any run.
            owner.connection.deleteScenario(owner.scenarioId);
            owner.started = false;
        }
    }
}
