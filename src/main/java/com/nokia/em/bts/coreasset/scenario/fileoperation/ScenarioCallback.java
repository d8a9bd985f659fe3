package com.nokia.em.bts.coreasset.scenario.fileoperation;

/**
 * Receiver of the result of a {@link FileTransferScenario} or a {@link FileOperation}.
 */
public interface ScenarioCallback {

    /** The scenario ended with a result code (36 done) and the BTS's details. */
    void notifyResult(int code, int detailCode, String detailText);

    /** The file was done, with the BTS's details. */
    void notifyTransferred(String path, int detailCode, String detailText);
}
