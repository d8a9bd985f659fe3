package com.nokia.em.bts.coreasset.scenario.performancemanagement;

import java.io.File;

/**
 * Chooses the performance files a {@link PerformanceNotificationHandler} fetches and normalises
 * each fetched file.
 */
public interface FileNameFilter
{
    boolean accepts( String fileName );

    /**
     * @return the normalised file, or null when there is none
     */
    File normalize( File file );
}
