/*
 * Asks for the hardware state on a worker task and reports the outcome once to the listener. The
 * scenario id is stored on the owner before sending, because the owner's cancel interrupts that id
 * and cleanup deletes it. A StateResponseMessage with code 36 counts as success, and any other
 * code is passed on as the failure code. An empty reply gives 62, any other message type gives 28,
 * and snapshot mode gives 85. Every path returns Boolean true. Cleanup clears active so start may
 * be called again.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.HwStateMessage;
import com.nokia.em.bts.coreasset.message.StateResponseMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

class HwStateWorker extends AsyncTask {

    final HwStateScenario owner;
    private static final String[] logMessages = {
        "",
        "",
        "",
        "",
        ""
    };

    HwStateWorker(HwStateScenario owner) {
        this.owner = owner;
    }

    protected Object doWork() {

        if (CoreAssetFactory.isSnapshotMode()) {
            this.owner.logger.debug(logMessages[0]);
            this.owner.listener.reportFailure(85);
            return Boolean.valueOf(true);
        }

        this.owner.scenarioId = this.owner.connection.createScenario();

        HwStateMessage hwStateMessage = new HwStateMessage(this.owner.scenarioId, this.owner.deviceType);
        this.owner.connection.sendToBTS(hwStateMessage);

        // Called without a timeout argument, unlike the management worker.
        BtsMessage btsMessage = this.owner.connection.receiveFromBTS(this.owner.scenarioId);
        if (btsMessage instanceof StateResponseMessage) {
            int code = ((StateResponseMessage)btsMessage).getCode();

            // Example: code 36 gives reportSuccess, while code 12 gives reportFailure(12).
            if (code == 36) {
                this.owner.logger.debug(logMessages[3]);
                this.owner.listener.reportSuccess();
                return Boolean.valueOf(true);
            }

            this.owner.logger.debug(logMessages[2]);
            this.owner.listener.reportFailure(code);
            return Boolean.valueOf(true);
        }

        // The owner keeps no interrupted flag, so an empty reply caused by cancel is still
        // reported as failure 62.
        if (btsMessage == null) {
            this.owner.logger.error(logMessages[4]);
            this.owner.listener.reportFailure(62);
            return Boolean.valueOf(true);
        }

        this.owner.logger.error(logMessages[1]);
        this.owner.listener.reportFailure(28);
        return Boolean.valueOf(true);
    }

    @Override
    protected void cleanup() {
        this.owner.connection.deleteScenario(this.owner.scenarioId);
        this.owner.active = false;
    }
}
