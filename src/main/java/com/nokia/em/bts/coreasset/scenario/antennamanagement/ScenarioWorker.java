/*
 * Runs an antenna calibration scenario's execute step as an AsyncTask and passes its result on;
 * cleanup deletes the scenario by id on the owner's connection and clears the owner's started
 * flag.
 */
package com.nokia.em.bts.coreasset.scenario.antennamanagement;

import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Runs an antenna calibration scenario in the background.
 */
class ScenarioWorker extends AsyncTask<Object> {

    private final AntennaCalibrationScenario owner;

    ScenarioWorker(AntennaCalibrationScenario owner) {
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
