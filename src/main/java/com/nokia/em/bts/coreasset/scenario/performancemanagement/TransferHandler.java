package com.nokia.em.bts.coreasset.scenario.performancemanagement;

import java.io.File;

/**
 * Takes the performance files of one type: the folder they are fetched into and what becomes of
 * each.
 */
public interface TransferHandler
{
    /**
     * @return true while the handler cannot take the next file
     */
    boolean isFinished();

    boolean isReady();

    void prepare();

    void reset();

    String getLocalPath();

    void complete( String quarter, File file );

    void markFailed( int code );
}
