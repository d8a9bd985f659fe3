/*
 * Sends one FileListRequest carrying a message type and a list of file names, and waits up to 60
 * seconds for the reply. It maps the reply onto OperationListener finished or failed. start
 * refuses reuse while started is set and runs run() through a RunTask. The RunTask's cleanup
 * deletes scenarioId and clears started, so the same object can be started again afterwards. run
 * and handleResponse return a Boolean.
 */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.FileListRequest;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

import java.util.List;

import org.apache.log4j.Logger;

/** The {@code FileOperationScenario} sends a file operation request for a list of files
 *  to the BTS and reports the answer to its listener.
 */
public class FileOperationScenario implements Scenario {
    final Logger logger;
    final BtsConnection connection;
    private OperationListener listener;
    /**
     * Passed unchanged into the FileListRequest.
     */
    private int messageType;
    /**
     * Stored as given, so changes the caller makes before the request is built show up in it.
     */
    protected List<String> fileNames;
    /**
     * Set by start and by run; cleared only by RunTask.cleanup.
     */
    boolean started;
    /**
     * Written by run and read by RunTask.cleanup to delete the scenario.
     */
    int scenarioId;
    private BtsMessage.DestinationType targetType;
    
    public FileOperationScenario(final BtsConnection connection, final OperationListener listener, final int messageType, final List<String> fileNames) {
        this.started = false;
        this.targetType = BtsMessage.DestinationType.BTS;
        this.listener = listener;
        this.messageType = messageType;
        this.logger = Logger.getLogger(this.getClass());
        this.connection = connection;
        this.fileNames = fileNames;
    }
    
    public FileOperationScenario(final BtsConnection connection, final OperationListener listener, final int messageType, final List<String> fileNames, final BtsMessage.DestinationType targetType) {
        this(connection, listener, messageType, fileNames);
        this.targetType = targetType;
    }
    
    @Override
    public boolean cancel() {
        // Only logs and returns false; a running request is not interrupted.
        this.logger.debug(FileOperationScenario.messages[3]);
        return false;
    }
    
    @Override
    public void start() {
        this.logger.trace(FileOperationScenario.messages[1]);
        // A second start before cleanup has run throws IllegalStateException after logging.
        if (this.started) {
            this.logger.debug(FileOperationScenario.messages[2]);
            throw new IllegalStateException(FileOperationScenario.messages[0]);
        }
        this.started = true;
        new RunTask(this).start();
    }
    
    protected Object run() {
        // Snapshot mode reports code 85 and returns false before any scenario is created, so
        // scenarioId keeps its previous value.
        if (CoreAssetFactory.isSnapshotMode()) {
            this.logger.debug(FileOperationScenario.messages[8]);
            this.listener.failed(85);
            return false;
        }
        this.started = true;
        this.scenarioId = this.connection.createScenario();
        this.connection.sendToBTS(new FileListRequest(this.scenarioId, this.messageType, this.fileNames, this.targetType));
        // The receive waits at most 60000 ms, that is 60 seconds; any result that is not an
        // ErrorMessage or RejectMessage, null included, ends in the last branch.
        return this.handleResponse(this.connection.receiveFromBTS(this.scenarioId, 60000L));
    }
    
    private Object handleResponse(final BtsMessage response) {
        if (response instanceof ErrorMessage) {
            final ErrorMessage errorResponse = (ErrorMessage)response;
            // A successful ErrorMessage is the acknowledgement and triggers finished.
            if (errorResponse.isSuccess()) {
                this.logger.debug(FileOperationScenario.messages[4]);
                this.listener.finished();
                if (FileTransferScenario.instanceCount == 0) {
                    return errorResponse.isSuccess();
                }
            }
            // A failed ErrorMessage forwards its own error code and returns false.
            this.logger.error(FileOperationScenario.messages[6]);
            this.listener.failed(errorResponse.getErrorCode());
            return errorResponse.isSuccess();
        }
        else if (response instanceof RejectMessage) {
            // A rejection is reported as code 68 and returns false.
            this.logger.debug(FileOperationScenario.messages[5]);
            this.listener.failed(68);
        }
        else {
            // Any other reply, including null, is reported as code 28.
            this.logger.error(FileOperationScenario.messages[7]);
            this.listener.failed(28);
        }
        return false;
    }
    
    public BtsMessage.DestinationType getTargetType() {
        return this.targetType;
    }
    
    /**
     * Affects only a request sent by a later run.
     */
    public void setTargetType(final BtsMessage.DestinationType destinationType) {
        this.targetType = destinationType;
    }

    /** Reverses the XOR obfuscation of the string constants. */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                // For index 8, 8 % 5 = 3 selects key 28.
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Decoded once at class load; by use, index 0 is the exception text and 8 is logged in
     * snapshot mode.
     */
    private static final String[] messages = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };
}
