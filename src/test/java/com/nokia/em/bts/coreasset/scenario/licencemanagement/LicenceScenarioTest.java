package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.LicenceRequestMessage;
import com.nokia.em.bts.coreasset.message.ModeNodeParser;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class LicenceScenarioTest {

    private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
    private final BtsStandIn bts = connection.getBts();
    private final RecordingHandler handler = new RecordingHandler();
    private final LicenceScenario scenario = new LicenceScenario(connection, handler, "L-1",
            BtsMessage.DestinationType.BTS);

    @After
    public void leaveSnapshotMode() {
        // Snapshot mode is switched through a static setter, so it is turned off after each test
        // to keep it from reaching later tests.
        CoreAssetFactory.setSnapshotEnabled(false);
    }

    /** Waits until the task's cleanup has let the scenario be started again. */
    private void awaitEnd() throws InterruptedException {
        // Polls at most 500 times every 10 ms, about 5 s in all, before the assertion below
        // decides.
        for (int i = 0; scenario.started && i < 500; i++) {
            Thread.sleep(10);
        }
        assertTrue(!scenario.started);
    }

    @Test
    public void aModeLeftUnreadAnotherReplyOrTheSnapshotModeFailTheRequest() throws Exception {
        // the hidden element names leave the parsed mode at -1
        bts.script(LicenceRequestMessage.class, (id, request) -> new BtsMessage[] { new ModeNodeParser(id, node("<mode/>")) });
        scenario.start();
        handler.expect("reportFailure", "L-1", 5);
        awaitEnd();
        assertTrue(bts.getRequests().get(0) instanceof LicenceRequestMessage);

        bts.script(LicenceRequestMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
        scenario.start();
        handler.expect("reportFailure", "L-1", 5);
        awaitEnd();

        // With snapshot mode on, the test expects failure code 10 and no new request, so the count
        // stays at the two sent by the earlier runs.
        CoreAssetFactory.setSnapshotEnabled(true);
        scenario.start();
        handler.expect("reportFailure", "L-1", 10);
        assertEquals(2, bts.getRequests().size());
        handler.expectNothingMore();
    }
}
