package com.nokia.em.bts.coreasset.scenario.setrnd;

/**
 * Receives the result of a {@link SetRndScenario}.
 */
public interface RndListener {

    /**
     * @param code
     *            the result code of the BTS, or the scenario's own failure code
     */
    void reportStatus(int code);
}
