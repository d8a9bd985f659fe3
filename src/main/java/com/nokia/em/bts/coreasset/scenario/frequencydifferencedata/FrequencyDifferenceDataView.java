package com.nokia.em.bts.coreasset.scenario.frequencydifferencedata;

/**
 * The frequency-difference data of one measurement, as the application sees it.
 */
public interface FrequencyDifferenceDataView {
}
