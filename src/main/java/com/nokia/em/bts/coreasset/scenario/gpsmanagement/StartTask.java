/*
 * Background task whose work is the owner's execute result; its cleanup deletes the owner's
 * scenario on the connection by its id and clears the owner's running flag.
 */
package com.nokia.em.bts.coreasset.scenario.gpsmanagement;

import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Runs a {@link GpsStartScenario} in the background.
 */
class StartTask extends AsyncTask {

	final GpsStartScenario owner;

	StartTask(GpsStartScenario owner) {
		this.owner = owner;
	}

	@Override
	protected Object doWork() {
		return owner.execute();
	}

	@Override
	protected void cleanup() {
		owner.connection.deleteScenario(owner.scenarioId);
		owner.running = false;
	}
}
