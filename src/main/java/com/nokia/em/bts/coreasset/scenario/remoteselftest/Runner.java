/*
 * Runs one remote self-test job or scenario as an AsyncTask: doWork returns that target's
 * execute() result, and cleanup clears the target's started flag.
 */
package com.nokia.em.bts.coreasset.scenario.remoteselftest;

import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Runs a remote self-test job or scenario in the background.
 */
class Runner extends AsyncTask {

    private final RemoteSelfTestJob job;
    private final RemoteSelfTestScenario scenario;

    Runner(RemoteSelfTestJob job) {
        this.job = job;
        this.scenario = null;
    }

    Runner(RemoteSelfTestScenario scenario) {
        this.job = null;
        this.scenario = scenario;
    }

    @Override
    protected Object doWork() {
        return job != null ? job.execute() : scenario.execute();
    }

    @Override
    protected void cleanup() {
        // Only one of the two fields is non-null, set by whichever constructor ran, so checking
        // job alone picks the target here as in doWork.
        if (job != null) {
            job.started = false;
        } else {
            scenario.started = false;
        }
    }
}
