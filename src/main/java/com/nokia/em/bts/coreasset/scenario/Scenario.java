package com.nokia.em.bts.coreasset.scenario;

/**
 * A scenario run on the BTS.
 */
public interface Scenario {

    /**
     * Starts the scenario.
     */
    void start();

    /**
     * Cancels the scenario.
     * @return true if the scenario can be cancelled
     */
    boolean cancel();
}
