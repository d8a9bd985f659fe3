/*
 * Turns on the global snapshot flag and starts one of each of seven scenarios on a connection
 * built with a null first argument. Every scenario is expected to report code 85 through its own
 * kind of callback, while the connection's BTS receives no request. The After method clears the
 * flag, because MasterServices.setSnapshotEnabled is static and the setting would otherwise carry
 * into other tests.
 */
package com.nokia.em.bts.coreasset.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.BackhaulConfig;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.BackhaulParamsScenario;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.BackhaulScenario;
import com.nokia.em.bts.coreasset.scenario.gpsmanagement.GpsQueryScenario;
import com.nokia.em.bts.coreasset.scenario.gpsmanagement.GpsStartScenario;
import com.nokia.em.bts.coreasset.scenario.reset.ResetScenario;
import com.nokia.em.bts.coreasset.scenario.reset.RetryingResetScenario;
import com.nokia.em.bts.coreasset.scenario.setrnd.SetRndScenario;
import com.nokia.em.bts.rp.master.MasterServices;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;

public class SnapshotModeTest {

	@After
	public void leaveSnapshotMode() {
		MasterServices.setSnapshotEnabled(false);
	}

	@Test
	public void noScenarioSendsAnythingInSnapshotMode() throws Exception {
		MasterServices.setSnapshotEnabled(true);
		BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
		ResultRecorder listener = new ResultRecorder();
		// The scenarios and the expected records below are paired by index, so both arrays must
		// keep the same order and length.
		Scenario[] scenarios = { new GpsQueryScenario(connection, listener, 1),
				new GpsStartScenario(connection, listener, 1, true), new ResetScenario(connection, listener),
				new RetryingResetScenario(connection, listener, Boolean.TRUE), new SetRndScenario(connection, listener, "stop"),
				new BackhaulParamsScenario(connection, listener, true),
				new BackhaulScenario(connection, listener, new BackhaulConfig(Collections.emptyMap())) };
		String[] results = { "onFailure 85", "onFailure 85", "onResult 85", "onResult 85", "reportStatus 85",
				"notifyFailure 85", "notifyFailure 85" };
		for (int i = 0; i < scenarios.length; i++) {
			scenarios[i].start();
			// Reading one record per scenario before starting the next one keeps a late report
			// from being matched to the wrong scenario.
			assertEquals(results[i], listener.next());
		}
		// Checked after all seven scenarios have run, so a request from any one of them fails the
		// test.
		assertTrue(connection.getBts().getRequests().isEmpty());
	}
}
