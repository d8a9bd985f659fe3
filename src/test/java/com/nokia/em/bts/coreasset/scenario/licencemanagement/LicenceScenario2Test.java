package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.LicenceMessage;
import com.nokia.em.bts.coreasset.message.LicenceRequest;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.snapshot.SnapshotContext;
import com.nokia.em.bts.rp.master.snapshot.SnapshotSavable;
import com.nokia.em.poseidon.services.snapshot.SnapshotService.SnapshotLevel;

public class LicenceScenario2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
    private final BtsStandIn bts = connection.getBts();
    private final RecordingHandler handler = new RecordingHandler();

    @After
    public void leaveSnapshotMode() {
        CoreAssetFactory.setSnapshotEnabled(false);
    }

    private LicenceScenario2 start() {
        // start uses the constructor with a destination type. The save tests use the four-argument
        // form and never start the scenario.
        LicenceScenario2 scenario = new LicenceScenario2(connection, handler, "key", 5L, BtsMessage.DestinationType.BTS);
        scenario.start();
        return scenario;
    }

    @Test
    public void aListOfUnknownTypeOrAnotherReplyReport5AndAFailedSend9() throws Exception {
        // the hidden element names leave the list's type at -1
        bts.script(LicenceRequest.class, (id, request) -> new BtsMessage[] { new LicenceMessage(id, node("<licences/>")) });
        start();
        handler.expect("reportStatus", 5);
        assertTrue(bts.getRequests().get(0) instanceof LicenceRequest);

        bts.script(LicenceRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
        start();
        handler.expect("reportStatus", 5);

        bts.script(LicenceRequest.class, (id, request) -> {
            throw new IllegalArgumentException("refused");
        });
        start();
        handler.expect("reportStatus", 9);
    }

    @Test
    public void cancelEndsTheWaitAndTheCallerHearsNothingMore() throws Exception {
        LicenceScenario2 scenario = start();
        // This loop is bounded at 500 sleeps of 10 ms because this test has no JUnit timeout.
        // cancel then targets a request that is already being waited on.
        for (int i = 0; bts.getRequests().isEmpty() && i < 500; i++) {
            Thread.sleep(10);
        }
        assertTrue(scenario.cancel());
        // started must fall to false after cancel, and the handler must then receive no call at
        // all.
        for (int i = 0; scenario.started && i < 500; i++) {
            Thread.sleep(10);
        }
        assertTrue(!scenario.started);
        handler.expectNothingMore();
    }

    @Test
    public void inSnapshotModeTheSavedListIsNotFound() throws Exception {
        CoreAssetFactory.setSnapshotEnabled(true);
        start();
        // the saved file's hidden name leaves its path at the configuration folder itself
        handler.expect("reportStatus", 10);
        assertTrue(bts.getRequests().isEmpty());
    }

    @Test
    public void savingWithoutAFileNameReportsTheFailureThenFinishes() throws Exception {
        // The context calls must come in exactly this order: startTask with 7 and 10000, two
        // failure statuses of 4, then savingFinished with this scenario.
        LicenceScenario2 scenario = new LicenceScenario2(connection, handler, "key", 5L);
        RecordingContext context = new RecordingContext();
        scenario.save(folder.getRoot().getPath(), SnapshotLevel.AVAILABLE_DATA, context);
        context.expect("startTask", 7, 10000, true);
        context.expect("reportStatus", 4, true);
        context.expect("reportStatus", 4, true);
        context.expect("savingFinished", scenario);

        // A cancel with the same context after the save has finished still reports savingCancelled
        // for the scenario.
        scenario.cancel(context);
        context.expect("savingCancelled", scenario);
    }

    @Test
    public void aWriteThatFailsOnAFullDiskIsNotReportedAsSaved() throws Exception {
        // The test is skipped where /dev/full is absent. Every write to that device fails with no
        // space left.
        assumeTrue(new File("/dev/full").exists());
        LicenceScenario2 scenario = new LicenceScenario2(connection, handler, "key", 5L);
        // more than the writer buffers: the write itself fails, the close then succeeds
        scenario.content = "x".repeat(10000);
        RecordingContext context = new RecordingContext();
        scenario.save("/dev/full", SnapshotLevel.AVAILABLE_DATA, context);
        context.expect("startTask", 7, 10000, true);
        context.expect("reportStatus", 4, true);
        // Only one reportStatus 4 comes before savingFinished here, while the save without a file
        // name reports it twice.
        context.expect("savingFinished", scenario);
    }

    /**
     * Turns each SnapshotContext call into the Arrays.toString text of its name and arguments,
     * leaving out the task string, so expect can compare it with the same text built from its own
     * varargs.
     */
    private static class RecordingContext implements SnapshotContext {

        private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

        void expect(Object... call) throws InterruptedException {
            // The wait is up to five seconds. A call that never comes compares against null and
            // fails.
            assertEquals(Arrays.toString(call), calls.poll(5, TimeUnit.SECONDS));
        }

        public void startTask(String task, int state, int timeoutMs, boolean localised) {
            calls.add(Arrays.toString(new Object[] { "startTask", state, timeoutMs, localised }));
        }

        public void reportStatus(String task, int state, boolean localised) {
            calls.add(Arrays.toString(new Object[] { "reportStatus", state, localised }));
        }

        public void savingFinished(SnapshotSavable savable) {
            calls.add(Arrays.toString(new Object[] { "savingFinished", savable }));
        }

        public void savingCancelled(SnapshotSavable savable) {
            calls.add(Arrays.toString(new Object[] { "savingCancelled", savable }));
        }
    }
}
