package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * The scenario of the BTS's files. It keeps the first file transfer request the BTS
 * reported, on which the default requests of the scenarios are built.
 */
public class ScenarioFiles implements Scenario {

    private static volatile FileTransferRequest firstRequest;

    private volatile BtsConnection connection;
    private final BtsMessage.DestinationType type;

    public ScenarioFiles(BtsConnection connection) {
        this(connection, BtsMessage.DestinationType.BTS);
    }

    public ScenarioFiles(BtsConnection connection, BtsMessage.DestinationType type) {
        this.connection = connection;
        this.type = type;
    }

    /**
     * @param connection
     *            the BTS connection the scenario is bound to from now on
     */
    public void setConnection(BtsConnection connection) {
        this.connection = connection;
    }

    /**
     * Nothing to send: the scenario only keeps the files' request.
     */
    @Override
    public void start() {
    }

    /**
     * @return true, nothing is running
     */
    @Override
    public boolean cancel() {
        return true;
    }

    /**
     * Keeps the first file transfer request of the BTS.
     * @param request
     *            the request
     */
    public static void setFirstRequest(FileTransferRequest request) {
        firstRequest = request;
    }

    /**
     * @return a new request with the values of the kept first request, or an empty one
     */
    public static FileTransferRequest createTransferRequest() {
        FileTransferRequest kept = firstRequest;
        return kept == null ? new FileTransferRequest() : kept.clone();
    }
}
