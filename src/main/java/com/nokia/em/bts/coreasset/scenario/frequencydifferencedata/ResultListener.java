package com.nokia.em.bts.coreasset.scenario.frequencydifferencedata;

/**
 * Receiver of the events of a {@link FrequencyDifferenceScenario}.
 */
public interface ResultListener {

    /** The data the BTS's result files hold. */
    void resultsReady(FrequencyDifferenceDataView[] results);

    void scenarioFailed(int reason);

    /** The BTS works on the scenario. */
    void scenarioProgressed();
}
