package com.nokia.em.bts.rp.master.filetransfer;

/**
 * Replacement of the framework's follower of a file transfer session.
 */
public interface FileTransferContext {
}
