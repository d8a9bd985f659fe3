package com.nokia.em.bts.coreasset.scenario.performancemanagement;

import java.io.File;

/**
 * The filter of a new {@link PerformanceNotificationHandler}: it accepts every file and keeps it
 * as it is.
 */
public class DefaultFileNameFilter implements FileNameFilter
{
    public boolean accepts( String fileName )
    {
        return true;
    }

    public File normalize( File file )
    {
        return file;
    }
}
