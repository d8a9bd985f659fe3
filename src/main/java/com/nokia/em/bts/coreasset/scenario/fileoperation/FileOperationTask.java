/*
 * Executes one file command for its FileOperation owner. It sends a FileCommandRequest for the
 * owner's directory and file name, then reads replies while a ResponseTimer is rescheduled after
 * each ProgressMessage. The timer is cancelled before the final reply is mapped onto the owner's
 * listener, through notifyTransferred for status 36 and notifyResult otherwise. doWork returns
 * true, false or null depending on the path taken.
 */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.FileCommandRequest;
import com.nokia.em.bts.coreasset.message.FileCommandResponse;
import com.nokia.em.bts.coreasset.message.ProgressMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.poseidon.util.timer.TimerService;

import java.awt.event.ActionListener;

class FileOperationTask extends AsyncTask {
    /**
     * Supplies the connection, listener, logger, directory, file name and timeoutMs.
     */
    final FileOperation owner;

    FileOperationTask(final FileOperation fileOperation) {
        this.owner = fileOperation;
    }

    @Override
    protected Object doWork() {
        int fail = FileTransferScenario.instanceCount;
        int scenarioId;
        final ResponseTimer timer;
        // Snapshot mode reports code 85 with detail -1 and returns true without creating a
        // scenario.
        if(CoreAssetFactory.isSnapshotMode()){
            owner.logger.debug(FileOperationTask.messages[3]);
            owner.listener.notifyResult(85, -1, "");
            return true;
        }
        scenarioId = this.owner.connection.createScenario();
        this.owner.connection.sendToBTS(new FileCommandRequest(scenarioId, this.owner.directory, this.owner.fileName));
        // One timer, tied to this task and scenario id, is reused for every reschedule.
        timer = new ResponseTimer(this, scenarioId);
        // Scheduled before the first receive, so a BTS that sends nothing is also timed.
        reschedule(timer);
        BtsMessage btsMsg;
        // every progress message restarts the response timer
        do {
            btsMsg = this.owner.connection.receiveFromBTS(scenarioId);
            if (!(btsMsg instanceof ProgressMessage)) {
                break;
            }
            reschedule(timer);
        } while (fail == 0);
        // Cancelled before the result is handled, so it cannot fire after the listener has been
        // notified.
        TimerService.getInstance().cancel(timer);
        if (btsMsg instanceof FileCommandResponse) {
            this.owner.connection.deleteScenario(scenarioId);
            final FileCommandResponse response = (FileCommandResponse) btsMsg;
            final int status = response.getStatus();
            // Status 36 passes the detail code and text to notifyTransferred and returns true; any
            // other status goes to notifyResult with the status itself and returns false.
            if(status == 36){
                owner.logger.debug(FileOperationTask.messages[2]);
                this.owner.listener.notifyTransferred(owner.fileName, response.getDetailCode(), response.getDetailText());
                return true;
            }else{
                owner.logger.debug(FileOperationTask.messages[0] + status);
                this.owner.listener.notifyResult(status, response.getDetailCode(), response.getDetailText());
                return false;
            }
        }
        else if (btsMsg == null || btsMsg instanceof RejectMessage) {
            this.owner.connection.deleteScenario(scenarioId);
            this.owner.logger.debug(FileOperationTask.messages[4]);
            this.owner.listener.notifyResult(68, 94, "");
            return false;
        }
        else {
            // Any other message type is reported as 28 with detail -1 and returns null.
            this.owner.connection.deleteScenario(scenarioId);
            this.owner.logger.error(FileOperationTask.messages[1]);
            this.owner.listener.notifyResult(28, -1, "");
        }
        return null;
    }
    
    /**
     * Cancelling first keeps a single pending run, measured from now; with a timeoutMs of 30000
     * and progress at 20 s, expiry moves from 30 s to 50 s.
     */
    private void reschedule(ActionListener actionListener) {
        TimerService.getInstance().cancel(actionListener);
        TimerService.getInstance().schedule(actionListener, this.owner.timeoutMs);
    }

    /** Reverses the XOR obfuscation of the string constants. */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    // For index 10, 10 % 5 = 0 selects key 37.
                    key = 37;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    private static final String[] messages = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };
}
