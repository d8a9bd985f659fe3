package com.nokia.em.bts.coreasset.commissioning;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;

/**
 * Commissioning of a BTS.
 */
public interface Commissioning {

    /**
     * Asks the BTS for its info; the answer goes to the listener.
     * @param listener
     *            the listener
     */
    void requestBtsInfo(CommissioningListener listener);

    /**
     * Has the BTS fetch a local file and, if asked, parse it.
     * @param listener
     *            the listener
     * @param request
     *            the file, its path being the local one
     * @param context
     *            follows the transfer session
     * @param parse
     *            true to have the BTS parse the file
     */
    void transferFile(CommissioningListener listener, FileTransferRequest request,
            FileTransferContext context, boolean parse);
}
