package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * Receives the results of the two steps of a {@link HardwareScenario}.
 */
public interface ScenarioHandler {

    void configurationSucceeded(int btsId);

    void configurationFailed(int btsId, int code);

    void activationSucceeded(int btsId);

    void activationFailed(int btsId, int code);
}
