package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * Receives the result of a {@link HwBtsScenario} or an {@link InterruptibleHwScenario}.
 */
public interface HwHandler {

    void onSuccess();

    void onResult(int code);

    /**
     * The debug settings a {@link HwBtsScenario} sends to the BTS.
     */
    class DebugFlags {
    }
}
