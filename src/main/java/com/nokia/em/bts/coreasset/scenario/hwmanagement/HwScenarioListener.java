package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * Receives the result of a {@link HwManagementScenario} or a {@link HwStateScenario}.
 */
public interface HwScenarioListener {

    void reportSuccess();

    void reportFailure(int code);
}
