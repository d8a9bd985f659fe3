package com.nokia.em.bts.coreasset.scenario.performancemanagement;

import java.io.File;

/**
 * Follows the handling of one performance notification: its begin, each file ready and its end.
 */
public interface FileListener
{
    void onBegin();

    void onEnd();

    void onFileReady( String quarter, File file );
}
