/*
 * Record of one frequency-difference measurement, filled by a single constructor call and handed
 * to callers only as the FrequencyDifferenceDataView type. No field is ever reassigned after
 * construction.
 */
package com.nokia.em.bts.coreasset.scenario.frequencydifferencedata;

import java.util.Date;
import java.util.Map;

/**
 * The frequency-difference data of one measurement, read from a result file of the BTS.
 */
public class FrequencyDifferenceData implements FrequencyDifferenceDataView {

    /**
     * The three phase differences are boxed Float, so each may be null; the int counts and the
     * advance always hold a number.
     */
    private final Float averagePhaseDifference;
    private final int numberOfMeasurements;
    private final int optimalAdvance;
    private final Date timestamp;
    private final Float maxPhaseDifference;
    private final int averageTo;
    private final int numberOfMeasuredOnAverage;
    private final Float minPhaseDifference;
    /**
     * The Date and the map are kept as the very objects the caller passed, so later changes by the
     * caller show through here.
     */
    private final Map<String, Integer> rotAngles;

    public FrequencyDifferenceData(Float averagePhaseDifference, int numberOfMeasurements, int optimalAdvance,
            Date timestamp, Float maxPhaseDifference, int averageTo, int numberOfMeasuredOnAverage,
            Float minPhaseDifference, Map<String, Integer> rotAngles) {
        this.averagePhaseDifference = averagePhaseDifference;
        this.numberOfMeasurements = numberOfMeasurements;
        this.optimalAdvance = optimalAdvance;
        this.timestamp = timestamp;
        this.maxPhaseDifference = maxPhaseDifference;
        this.averageTo = averageTo;
        this.numberOfMeasuredOnAverage = numberOfMeasuredOnAverage;
        this.minPhaseDifference = minPhaseDifference;
        this.rotAngles = rotAngles;
    }
}
