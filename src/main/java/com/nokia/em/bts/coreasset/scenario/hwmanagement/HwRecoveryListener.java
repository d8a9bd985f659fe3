package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * Receives the progress of a {@link HwRecoveryScenario}.
 */
public interface HwRecoveryListener {

    void onStart();

    void onSuccess();

    void onFailure(int code);
}
