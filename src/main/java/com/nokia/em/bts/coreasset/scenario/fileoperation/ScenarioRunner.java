/*
 * Runs a FileDownloadScenario's execute with that scenario's receiveTimeout as an AsyncTask,
 * returning execute's result as the task result.
 */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Runs a {@link FileDownloadScenario} in the background.
 */
class ScenarioRunner extends AsyncTask {
    final FileDownloadScenario owner;

    ScenarioRunner(final FileDownloadScenario owner) {
        this.owner = owner;
    }

    @Override
    protected Object doWork() {
        return owner.execute(owner.receiveTimeout);
    }
}
