/*
 * Builds a BtsInfoTask or FileTransferTask around this controller, the listener and any request
 * data, and starts it. Tasks reach the BTS through this controller's connection field, as
 * TimeoutTask does through task.controller.connection.
 */
package com.nokia.em.bts.coreasset.commissioning;

import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;

import org.apache.log4j.Logger;

/**
 * Runs the commissioning tasks on one BTS connection.
 */
public class CommissioningController implements Commissioning {

    /**
     * Being static, its value is shared by every controller in the JVM rather than kept per
     * connection.
     */
    static int retryFlag;

    final Logger logger = Logger.getLogger(getClass());
    final BtsConnection connection;
    /**
     * The constructor leaves this null; it is the only non-final instance field.
     */
    FileTransferRequest ftpInfo;

    public CommissioningController(BtsConnection connection) {
        this.connection = connection;
    }

    @Override
    public void requestBtsInfo(CommissioningListener listener) {
        new BtsInfoTask(this, listener).start();
    }

    @Override
    public void transferFile(CommissioningListener listener, FileTransferRequest request,
            FileTransferContext context, boolean parse) {
        new FileTransferTask(this, listener, request, context, parse).start();
    }
}
