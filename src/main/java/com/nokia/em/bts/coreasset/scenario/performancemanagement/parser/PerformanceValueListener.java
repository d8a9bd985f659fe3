package com.nokia.em.bts.coreasset.scenario.performancemanagement.parser;

import java.util.Date;

/**
 * Receives each counter value a {@link PerformanceXmlParser} reads.
 */
public interface PerformanceValueListener
{
    void applyValue( Date endDate, String dn, String measurement, String counter, String value );
}
