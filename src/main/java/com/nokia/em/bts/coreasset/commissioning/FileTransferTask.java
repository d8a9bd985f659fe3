/*
 * Uploads a local file to the BTS through an FTP session and, if asked, has the BTS parse it,
 * reporting each outcome to the commissioning listener. doWork opens a session on the file's
 * directory, copies the session's credentials, file name and port into the transfer request, and
 * sends it on a new scenario. The transfer only counts as done when the BTS answers with a retry
 * error followed by a setting message with code 36. Every other reply ends the task with a failure
 * code. With sendParseRequest set, a ParseRequestMessage goes out on the same scenario under a
 * TimeoutTask, and its reply selects onParseCompleted or onParseFailed.
 */
package com.nokia.em.bts.coreasset.commissioning;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.FtpTransferRequest;
import com.nokia.em.bts.coreasset.message.CoreAssetSettingMessage;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferSession;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.CommissioningResponse;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.ParseRequestMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.poseidon.util.timer.TimerService;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Transfers a file to the BTS over FTP and, if requested, asks the BTS to
 * parse it afterwards.
 */
class FileTransferTask extends AsyncTask {

    private static final String[] messages;
    /**
     * When true, a successful transfer is followed by a parse request on the same scenario; when
     * false, the scenario is deleted right after the transfer.
     */
    private final boolean sendParseRequest;
    /**
     * doWork sets the user name, password, file name and possibly the host on this object before
     * sending, so the caller's request is changed in place.
     */
    private final FileTransferRequest ftpTransferInfo;
    private final FileTransferContext fileTransferListener;
    private final CommissioningListener commissioningListener;
    final CommissioningController controller;

    // Log texts are stored XOR-encoded and decoded once when the class loads.
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        messages = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            messages[i] = new String(chars).intern();
        }
    }

    FileTransferTask(CommissioningController controller,
            CommissioningListener commissioningListener,
            FileTransferRequest ftpTransferInfo,
            FileTransferContext fileTransferListener, boolean sendParseRequest) {

        this.controller = controller;
        this.commissioningListener = commissioningListener;
        this.ftpTransferInfo = ftpTransferInfo;
        this.fileTransferListener = fileTransferListener;
        this.sendParseRequest = sendParseRequest;
    }

    @Override
    protected Object doWork() {

        BtsMessage btsMessage;
        BtsMessage fsbc;
        boolean status = false;
        // Snapshot mode reports failure code 85 but returns true, without opening a session or a
        // scenario.
        if (CoreAssetFactory.isSnapshotMode()) {
            commissioningListener.onFileTransferFailed(85);
            controller.logger.debug(messages[6]);
            return true;
        }

        int scenarioId = controller.connection.createScenario();
        final File localFile = new File(ftpTransferInfo.getPath());
        FileTransferSession session = controller.connection.getFileTransferFactory().createSession();
        // The local path is split in two: the session is opened on its parent directory and the
        // request carries only the file name.
        session.open(fileTransferListener, localFile.getParent());
        ftpTransferInfo.setUserName(session.getUserName());
        ftpTransferInfo.setPassword(session.getPassword().toCharArray());
        ftpTransferInfo.setFileName(localFile.getName());
        int port;
        try {
            port = session.getPort();
            // Port 21 leaves the host unchanged; any other port is appended to the host string.
            if (port != 21) {
                ftpTransferInfo.setHost(ftpTransferInfo.getHost() + "" + port);
            }
        } catch (Exception e) {
            // If reading the port fails, nothing has been sent yet, so the session and scenario
            // are released and code 300 is reported.
            session.close();
            controller.connection.deleteScenario(scenarioId);
            commissioningListener.onFileTransferFailed(300);
            return status;
        }
        controller.connection.sendToBTS(new FtpTransferRequest(scenarioId, false,
                ftpTransferInfo));
        btsMessage = controller.connection.receiveFromBTS(scenarioId);
        if (btsMessage instanceof ErrorMessage) {
            ErrorMessage errorMessage = (ErrorMessage) btsMessage;
            // For the case, which BTSM will retry, Commissioning App.
            // should wait the new FSBC.
            if (errorMessage.isRetry()) {
                fsbc = controller.connection.receiveFromBTS(scenarioId);
                session.close();
                // The session is closed once the follow-up message arrives, whatever it is. A
                // setting message with code 36 completes the transfer, one with another code fails
                // with 301, and any other type fails with 28.
                if (fsbc instanceof CoreAssetSettingMessage) {
                    CoreAssetSettingMessage cSettingMessage = (CoreAssetSettingMessage) fsbc;
                    if (cSettingMessage.getCode() == 36) {
                        commissioningListener.onFileTransferCompleted();
                    } else {
                        commissioningListener.onFileTransferFailed(301);
                        return status;
                    }
                } else {
                    controller.logger.error(messages[8]);
                    commissioningListener.onFileTransferFailed(28);
                    return status;
                }
            } else {
                // A non-retry error fails with 302; the BTS's own error code appears only in the
                // debug log.
                session.close();
                controller.logger.debug(messages[4] + errorMessage.getErrorCode());
                controller.connection.deleteScenario(scenarioId);
                commissioningListener.onFileTransferFailed(302);
                return status;
            }
        } else {
            // A first reply that is not an ErrorMessage fails with 28, so success always passes
            // through the retry branch above.
            session.close();
            controller.logger.error(messages[3]);
            controller.connection.deleteScenario(scenarioId);
            commissioningListener.onFileTransferFailed(28);
            return status;
        }
        // Parse request
        if (sendParseRequest) {
            // The parse reuses the transfer's scenario, which is why no success path has deleted
            // it before this point.
            ParseRequestMessage parseRequest = new ParseRequestMessage(scenarioId);
            TimeoutTask timeout = new TimeoutTask(this, scenarioId);
            // Start timer
            TimerService.getInstance().schedule(timeout, 60000L, false, 1);
            // Send command request.
            controller.connection.sendToBTS(parseRequest);
            // The timer is scheduled before the send so it covers this blocking receive. It is
            // cancelled as soon as receiveFromBTS returns, whatever it returned.
            btsMessage = controller.connection.receiveFromBTS(scenarioId);

            // Stop timer.
            TimerService.getInstance().cancel(timeout);

            // The scenario is deleted on every parse outcome, before the reply is examined.
            controller.connection.deleteScenario(scenarioId);
            if (btsMessage instanceof CommissioningResponse) {
                CommissioningResponse res = (CommissioningResponse) btsMessage;
                // Code 34 calls onParseCompleted. If retryFlag is nonzero, onParseFailed with 34
                // follows and false is returned.
                if (res.getCode() == 34) {
                    commissioningListener.onParseCompleted();
                    if (CommissioningController.retryFlag != 0) {
                        commissioningListener.onParseFailed(res.getCode());
                        return status;
                    }
                } else {
                    commissioningListener.onParseFailed(res.getCode());
                    return status;
                }
            } else if (btsMessage == null) {
                controller.logger.debug(messages[5]);
                commissioningListener.onParseFailed(68);
                return status;
            } else {
                controller.logger.error(messages[2]
                        + btsMessage.getClass() + messages[1]);
                commissioningListener.onParseFailed(28);
                return status;
            }
        } else {
            // No parsing requested; only the scenario has to be removed.
            controller.logger.debug(messages[7]);
            controller.connection.deleteScenario(scenarioId);
        }
        // Returns true rather than status, which is still false here, once the transfer and any
        // requested parse have succeeded.
        return true;
    }

    @Override
    protected void cleanup() {
        try {
            // The result is read only so that an exception from doWork reaches the log, which
            // records that exception's cause; the value itself is discarded.
            getResult();
        } catch (Exception exc) {
            // This exception is thrown if the doWork method threw
            // an exception
            controller.logger.error(messages[0], exc.getCause());
        }
    }
}
