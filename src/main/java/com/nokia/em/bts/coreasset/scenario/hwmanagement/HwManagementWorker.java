/*
 * Sends one hardware management message on a worker task and turns the reply into one listener
 * report. The scenario id is created first and stored on the owner, so cancel can interrupt it and
 * cleanup can delete it. An ErrorMessage gives success or its own error code, a reject gives 68,
 * an unexpected type gives 28, and an empty reply gives 87. The one exception is a cancelled run,
 * which ends without any report. Every path returns null. Cleanup resets running so the owner can
 * be started again.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.HwManagementMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

class HwManagementWorker extends AsyncTask {

    final HwManagementScenario owner;
    private static final String[] logMessages = {
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };

    HwManagementWorker(HwManagementScenario owner) {
        this.owner = owner;
    }

    protected Object doWork() {

        // In snapshot mode failure 85 is reported without creating a scenario or contacting the
        // BTS.
        if (CoreAssetFactory.isSnapshotMode()) {
            this.owner.logger.debug(logMessages[1]);
            this.owner.listener.reportFailure(85);
            return null;
        }

        this.owner.scenarioId = this.owner.connection.createScenario();

        HwManagementMessage hwManagementMessage = new HwManagementMessage(this.owner.scenarioId, this.owner.forced, this.owner.identifier, this.owner.deviceType);
        this.owner.connection.sendToBTS(hwManagementMessage);

        // Blocks for up to 120000 ms, which is two minutes.
        BtsMessage btsMessage = this.owner.connection.receiveFromBTS(this.owner.scenarioId, 120000L);
        // An ErrorMessage is also the success reply: isSuccess decides between success and the
        // carried error code.
        if (btsMessage instanceof ErrorMessage) {
            ErrorMessage errorMessage = (ErrorMessage)btsMessage;
            if (errorMessage.isSuccess()) {
                this.owner.logger.debug(logMessages[0]);
                this.owner.listener.reportSuccess();
                return null;
            }

            int errorCode = errorMessage.getErrorCode();
            this.owner.logger.debug(logMessages[4] + errorCode);
            this.owner.listener.reportFailure(errorCode);
            return null;
        }

        if (btsMessage instanceof RejectMessage) {
            this.owner.logger.error(logMessages[3]);
            this.owner.listener.reportFailure(68);
            return null;
        }

        // A null reply means the wait ended without a message. If it ended because cancel
        // interrupted it, no failure is reported.
        if (btsMessage == null) {
            if (this.owner.interrupted) {
                this.owner.logger.debug(logMessages[2]);
                return null;
            }
            this.owner.logger.debug(logMessages[6]);
            this.owner.listener.reportFailure(87);
            return null;
        }

        // unknown response
        this.owner.logger.error(logMessages[5]);
        this.owner.listener.reportFailure(28);

        return null;
    }

    /**
     * Clearing running here is what makes another start call legal.
     */
    @Override
    protected void cleanup() {
        this.owner.connection.deleteScenario(this.owner.scenarioId);
        this.owner.running = false;
    }
}
