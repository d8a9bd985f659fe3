package com.nokia.em.bts.coreasset.commissioning;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;

import java.util.List;

/**
 * Receives the results of the commissioning tasks.
 */
public interface CommissioningListener {

    void onBtsInfoFailed(int code);

    /**
     * @param files
     *            the files the BTS offers, or null when it offers none
     */
    void onBtsInfoReceived(List<FileTransferRequest> files);

    void onFileTransferFailed(int code);

    void onFileTransferCompleted();

    void onParseCompleted();

    void onParseFailed(int code);
}
