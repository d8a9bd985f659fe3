package com.nokia.em.bts.coreasset.scenario.fileoperation;

/**
 * Receiver of the events of a {@link FileDownloadScenario}.
 */
public interface ScenarioListener {

    /** A status or progress code. */
    void report(int code);

    /** The file is done, or was only listed. */
    void reportFile(String name);

    /** The transfer of a file failed. */
    void reportFile(String message, String name);

    /** The transfer of a file failed, with the result code of the file list. */
    void reportFile(String message, String name, int code);

    void reportFileReceived(String name);

    /** Every listed file was requested. */
    void reportComplete();
}
