/*
 * Runs an antenna reset scenario's execute step as an AsyncTask and returns its result; cleanup
 * removes the scenario by id and clears the owner's started flag.
 */
package com.nokia.em.bts.coreasset.scenario.antennamanagement;

import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Runs an antenna reset scenario in the background.
 */
class ResetWorker extends AsyncTask<Object> {

    private final AntennaResetScenario owner;

    ResetWorker(AntennaResetScenario owner) {
        this.owner = owner;
    }

    @Override
    protected Object doWork() {
        return this.owner.execute();
    }

    @Override
    protected void cleanup() {
        this.owner.connection.deleteScenario(this.owner.scenarioId);
        this.owner.started = false;
    }
}
