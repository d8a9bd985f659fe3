package com.nokia.em.bts.rp.master.filetransfer;

/**
 * Replacement of the framework's file the BTS names: its path on the BTS, and the name a
 * {@link FileTransfer} fetches it by.
 */
public interface FileRequest {

	String getPath();

	String getFileName();
}
