/*
 * Asks the BTS for its identity and file list, then reports the result to the commissioning
 * listener. doWork creates a scenario on the controller's connection, sends a BtsInfoRequest on it
 * and waits for the reply. A BtsInfoResponse sets the connection's BTS id and keeps the first file
 * transfer request in both ScenarioFiles and controller.ftpInfo for later steps. Any other reply,
 * or an error that ends the task, deletes the scenario and calls onBtsInfoFailed with a code.
 * cleanup reads the result so that an exception thrown by doWork gets logged.
 */
package com.nokia.em.bts.coreasset.commissioning;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsInfoRequest;
import com.nokia.em.bts.rp.master.message.BtsInfoResponse;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import java.util.List;
import java.util.concurrent.ExecutionException;

class BtsInfoTask extends AsyncTask {

    private static final String[] messages;
    private final CommissioningListener commissioningListener;
    final CommissioningController controller;

    // Log texts are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = { "", "", "", "" };
        messages = new String[encoded.length];
        // The mask repeats every five characters, chosen by the character's position.
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            messages[i] = new String(chars).intern();
        }
    }

    BtsInfoTask(CommissioningController controller,
            CommissioningListener commissioningListener) {

        this.controller = controller;
        this.commissioningListener = commissioningListener;
    }

    @Override
    protected Object doWork() {

        BtsMessage btsMessage;
        boolean status = false;
        // In snapshot mode no request is sent: failure code 85 goes to the listener, yet doWork
        // returns true.
        if (CoreAssetFactory.isSnapshotMode()) {
            controller.logger.debug(messages[0]);
            commissioningListener.onBtsInfoFailed(85);
            return true;
        }

        // The scenario id pairs the request with its reply, and each path below deletes it once
        // before returning.
        int scenarioId = controller.connection.createScenario();
        controller.connection.sendToBTS(new BtsInfoRequest(scenarioId));
        btsMessage = controller.connection.receiveFromBTS(scenarioId);
        if (btsMessage instanceof ErrorMessage) {
            ErrorMessage errorMessage = (ErrorMessage) btsMessage;
            boolean retry = errorMessage.isRetry();
            // On retry, wait for the next message from the BTS.
            if (retry) {
                btsMessage = controller.connection.receiveFromBTS(scenarioId);
            }
            // A non-retry error, or any error while retryFlag is nonzero, fails with the error's
            // own code. Only a retry with retryFlag 0 falls through, and then the second message
            // received above is judged as the response.
            if (!retry || (CommissioningController.retryFlag != 0)) {
                controller.connection.deleteScenario(scenarioId);
                controller.logger.debug(messages[1] +
                errorMessage.getErrorCode());
                commissioningListener.onBtsInfoFailed(errorMessage.getErrorCode());
                return status;
            }
        }
        if (btsMessage instanceof BtsInfoResponse) {
            controller.connection.deleteScenario(scenarioId);
            BtsInfoResponse btsInfoResponse = (BtsInfoResponse)  btsMessage;
            controller.connection.setBTSId(btsInfoResponse.getBtsId());
            List<FileTransferRequest> ftprlist = btsInfoResponse.getFiles();
            // Only the first request of a non-empty list becomes ftpInfo, but the listener gets
            // the whole list.
            if (ftprlist != null && ftprlist.size() > 0) {
                FileTransferRequest ftprequest = ftprlist.get(0);
                ScenarioFiles.setFirstRequest(ftprequest);
                controller.ftpInfo = ftprequest;
                commissioningListener.onBtsInfoReceived(ftprlist);
                status = true;
            } else {
                // A null or empty list still counts as success: ftpInfo becomes a blank
                // FileTransferRequest and the listener receives null.
                controller.ftpInfo = new FileTransferRequest();
                commissioningListener.onBtsInfoReceived(null);
                status = true;
            }
        } else {

            // Any reply that is not a BtsInfoResponse fails with code 28 and returns false,
            // including a second message after a retry.
            controller.connection.deleteScenario(scenarioId);
            controller.logger.error(messages[2]);
            commissioningListener.onBtsInfoFailed(28);
        }
        return status;
    }

    @Override
    protected void cleanup() {
        try {
            getResult();
        } catch (Exception exc) {
            // This exception is thrown if the doWork method threw
            // an exception
            controller.logger.error(messages[3], exc.getCause());
        }
    }
}
