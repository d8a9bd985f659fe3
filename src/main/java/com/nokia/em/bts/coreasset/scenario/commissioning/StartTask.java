/*
 * Performs the commissioning exchange on an AsyncTask worker. It sends a BtsInfoRequest under a
 * fresh scenario id and reads the reply. For a BtsInfoResponse it stores the BTS id, then, for
 * every listed file, queues the name in the scenario's pending lists, starts a transfer with a new
 * FileTransferListener and sends a FileRequestMessage. doWork returns true in snapshot mode and
 * after a non-empty file list, false after an error reply, and null otherwise.
 */
package com.nokia.em.bts.coreasset.scenario.commissioning;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferException;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsInfoRequest;
import com.nokia.em.bts.rp.master.message.BtsInfoResponse;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import java.util.List;

/** Start commissioning asynchronous task
 *  - sends {com.nokia.em.bts.rp.master.message.BtsInfoRequest} to the BTS
 *  - waits for {com.nokia.em.bts.rp.master.message.BtsInfoResponse}, reading one more
 *    message after a successful {com.nokia.em.bts.rp.master.message.ErrorMessage}
 *  - starts a file transfer and sends a {com.nokia.em.bts.rp.master.message.FileRequestMessage}
 *    for each listed {com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest}
 */
class StartTask extends AsyncTask {
    /**
     * Supplies the connection, listener, logger, target type and pending queues used by doWork.
     */
    final CommissioningScenario scenario;

    StartTask(final CommissioningScenario scenario) {
        this.scenario = scenario;
    }

    @Override
    protected Object doWork() {
        // Local copy of the shared counter, written back only on the unexpected-reply path.
        int fail = CommissioningScenario.failureCount;
        // Snapshot mode reports code 85 and returns true without creating a scenario or contacting
        // the BTS.
        if (CoreAssetFactory.isSnapshotMode()) {
            scenario.logger.debug(messages[1]);
            scenario.listener.failed(85);
            return true;
        }
        // The id tags the request and every receive that follows, so replies to other scenarios
        // are not read here.
        final int scenarioId = scenario.connection.createScenario();
        scenario.connection.sendToBTS(new BtsInfoRequest(scenarioId, scenario.targetType));
        BtsMessage msg = scenario.connection.receiveFromBTS(scenarioId);
        // A successful ErrorMessage makes the task read the next message, which then goes through
        // the checks below; a failed one deletes the scenario, reports its error code and returns
        // false.
        if (msg instanceof ErrorMessage) {
            final ErrorMessage eMsg = (ErrorMessage) msg;
            boolean resumed = false;
            if (eMsg.isSuccess()) {
                msg = scenario.connection.receiveFromBTS(scenarioId);
                resumed = fail == 0;
            }
            if (!resumed) {
                scenario.connection.deleteScenario(scenarioId);
                scenario.logger.debug(messages[0] + eMsg.getErrorCode());
                scenario.listener.failed(eMsg.getErrorCode());
                return false;
            }
        }
        
        if (msg instanceof BtsInfoResponse) {
            scenario.connection.deleteScenario(scenarioId);
            final BtsInfoResponse infoMsg = (BtsInfoResponse) msg;
            scenario.connection.setBTSId(infoMsg.getBtsId());
            // Null and empty lists are treated alike and lead to finished with a null result.
            final List<FileTransferRequest> fileRequests = infoMsg.getFiles();
            if (fileRequests != null && fileRequests.size() > 0) {
                // The first listed request is recorded in ScenarioFiles before any transfer
                // starts.
                ScenarioFiles.setFirstRequest(fileRequests.get(0));
                for (FileTransferRequest request : fileRequests) {
                    final FileTransfer transfer = scenario.connection.getFileTransferFactory().createTransfer();
                    transfer.setRequest(request);
                    try {
                        // Queued before start so a callback fired during start already finds its
                        // entry.
                        scenario.pendingNames.add(request.getFileName());
                        scenario.pendingPaths.add(request.getFileName());
                        transfer.start(scenario.new FileTransferListener());
                    } catch (FileTransferException e) {
                         // remove(Object) drops the first equal entry, which with duplicate names
                         // may be an earlier transfer's.
                         scenario.pendingNames.remove(request.getFileName());
                         scenario.pendingPaths.remove(request.getFileName());
                         scenario.listener.fileFailed(e.getMessage(), request.getFileName());
                    }
                    // Outside the try, so the request is sent even when starting the transfer
                    // failed.
                    scenario.connection.sendToBTS(new FileRequestMessage(scenarioId, new String[] { request.getFileName() }));
                }
                // Signals that all transfers were started, not that they have completed.
                scenario.listener.finished();
                return true;
            } else {
                scenario.listener.finished();
            }
        } else {
            // Any other reply, including null, deletes the scenario, reports code 28 and returns
            // null.
            scenario.connection.deleteScenario(scenarioId);
            scenario.logger.error(messages[2]);
            scenario.listener.failed(28);
            if (CoreAssetFactory.snapshotEnabled) {
                fail++;
                CommissioningScenario.failureCount = fail;
            }
        }
        return null;
    }

    /** Reverses the XOR obfuscation of the string constants. */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    // For index 5, 5 % 5 = 0 selects key 73.
                    key = 73;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Decoded once at class load; by use, index 0 prefixes the error code, 1 is logged in snapshot
     * mode and 2 on an unexpected reply.
     */
    private static final String[] messages = new String[] {
        decode(""),
        decode(""),
        decode("")
    };
}
