package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * Receives the result of a {@link BtsRequestScenario} or a {@link BtsConfigScenario}.
 */
public interface StatusHandler {

    void onSuccess();

    void onError(int code);
}
