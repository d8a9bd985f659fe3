/*
 * A LicenceHandler test double that turns every callback into the Arrays.toString form of its name
 * and arguments and queues it. expect builds the same form from its own arguments, so
 * expect("reportFailure", "L-1", 5) matches the queued text "[reportFailure, L-1, 5]". The queue
 * lets the test thread wait for calls that the scenario may make from another thread.
 */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Records each call of a licence scenario, with its arguments, in order. */
class RecordingHandler implements LicenceHandler {

    /**
     * A LinkedBlockingQueue, so callbacks can add from one thread while the test polls from
     * another.
     */
    final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

    /** Asserts the next call; fails after 5 s without one. */
    void expect(Object... call) throws InterruptedException {
        assertEquals(Arrays.toString(call), calls.poll(5, TimeUnit.SECONDS));
    }

    void expectNothingMore() {
        // A poll without a timeout only sees calls already queued, so a call arriving a moment
        // later would not be caught.
        assertNull(calls.poll());
    }

    private void add(Object... call) {
        calls.add(Arrays.toString(call));
    }

    public void reportSuccess(String licenceId) { add("reportSuccess", licenceId); }
    public void reportFailure(String licenceId, int code) { add("reportFailure", licenceId, code); }
    public void reportStatus(int code) { add("reportStatus", code); }
    /**
     * Only the array length is recorded, so tests can check how many licences came but not which.
     */
    public void reportLicences(Licence[] licences) { add("reportLicences", licences.length); }
    public void requestAcknowledged(String filePath) { add("requestAcknowledged", filePath); }
    public void downloadAccepted(String filePath) { add("downloadAccepted", filePath); }
    public void downloadFailed(String filePath, int code) { add("downloadFailed", filePath, code); }
    public void requestRejected(String filePath) { add("requestRejected", filePath); }
}
