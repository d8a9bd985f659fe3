package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

/**
 * Receives the result of a backhaul scenario.
 */
public interface ScenarioCallback {

    /**
     * @param config
     *            the backhaul configuration read from, or written to, the BTS
     */
    void notifySuccess(BackhaulConfig config);

    /**
     * @param code
     *            the error code of the BTS, or the scenario's own failure code
     */
    void notifyFailure(int code);
}
