/*
 * Static helper that logs the given reason at debug level and sends the BTS a stop request for the
 * scenario id, without waiting for any answer.
 */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import org.apache.log4j.Logger;

import com.nokia.em.bts.coreasset.message.StopScenarioRequest;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

/**
 * Stops a scenario on the BTS.
 */
final class ScenarioTerminator {

	private ScenarioTerminator() {
	}

	static void terminate(BtsConnection connection, int scenarioId, String reason) {
		Logger.getLogger(ScenarioTerminator.class).debug(reason);
		connection.sendToBTS(new StopScenarioRequest(scenarioId));
	}
}
