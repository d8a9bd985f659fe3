package com.nokia.em.bts.coreasset.scenario.antennamanagement;

/**
 * Receives the outcome of an antenna calibration or reset scenario.
 */
public interface ScenarioHandler {

    /**
     * Reports the result code of the scenario.
     * @param code result code.
     */
    void reportResult(int code);

    /**
     * Reports that the BTS acknowledged the request with success.
     */
    void reportAborted();
}
