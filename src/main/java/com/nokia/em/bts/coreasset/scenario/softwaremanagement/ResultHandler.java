package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

/**
 * Receiver of the result the BTS reports at the end of a {@link FileTransferScenario}.
 */
public interface ResultHandler {

    /** @param kind the kind of the result */
    void handleResult(int kind);
}
