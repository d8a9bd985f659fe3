package com.nokia.em.bts.coreasset.scenario.performancemanagement;

/**
 * Counts the performance files no {@link TransferHandler} takes.
 */
public interface StatsCollector
{
    void onUnhandledFile();
}
