package com.nokia.em.bts.coreasset.scenario.fileoperation;

import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

import org.apache.log4j.Logger;

/**
 * A command on one file of the BTS; the BTS's answer is awaited while it reports progress within
 * the time-out.
 */
public class FileOperation implements Scenario {
    final Logger logger;
    final ScenarioCallback listener;
    final BtsConnection connection;
    final String directory;
    final String fileName;
    final long timeoutMs;

    public FileOperation(BtsConnection connection, ScenarioCallback listener, String directory, String fileName,
            long timeoutMs) {
        this.logger = Logger.getLogger(getClass());
        this.listener = listener;
        this.connection = connection;
        this.directory = directory;
        this.fileName = fileName;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void start() {
        new FileOperationTask(this).start();
    }

    /**
     * @return false: the scenario's id is its task's, the operation cannot be cancelled
     */
    @Override
    public boolean cancel() {
        return false;
    }
}
