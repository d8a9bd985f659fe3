/*
 * Runs a backhaul scenario's execute step as an AsyncTask; in cleanup, it deletes the scenario
 * from the owner's connection and clears the owner's started flag.
 */
package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Runs a {@link BackhaulScenario} in the background.
 */
class BackhaulWorker extends AsyncTask {

    final BackhaulScenario owner;

    BackhaulWorker(BackhaulScenario owner) {
        this.owner = owner;
    }

    @Override
    protected Object doWork() {
        owner.execute();
        // The task yields no result.
        return null;
    }

    @Override
    protected void cleanup() {
        owner.connection.deleteScenario(owner.scenarioId);
        owner.started = false;
    }
}
