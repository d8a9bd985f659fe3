package com.nokia.em.bts.coreasset.scenario.commissioning;

/**
 * Receives the progress of a {@link CommissioningScenario}.
 */
public interface CommissioningListener {

    void failed(int code);

    void finished();

    void fileFinished(String name);

    void fileReceived(String name);

    void fileFailed(String message, String name);
}
