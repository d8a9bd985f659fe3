package com.nokia.em.bts.coreasset.scenario.gpsmanagement;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.ack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.nokia.em.bts.coreasset.message.GpsQueryMessage;
import com.nokia.em.bts.coreasset.message.GpsStartMessage;
import com.nokia.em.bts.coreasset.message.ScenarioRequest;
import com.nokia.em.bts.coreasset.scenario.ResultRecorder;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class GpsScenarioTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final ResultRecorder listener = new ResultRecorder();

	@Test
	public void theBtsAcknowledgesTheQuery() throws Exception {
		bts.script(GpsQueryMessage.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		new GpsQueryScenario(connection, listener, 1).start();
		assertEquals("onSuccess", listener.next());
	}

	@Test
	public void theBtsAcknowledgesTheStart() throws Exception {
		bts.script(GpsStartMessage.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		new GpsStartScenario(connection, listener, 1, true).start();
		assertEquals("onSuccess", listener.next());
	}

	@Test
	public void aFailureAnOtherReplyOrARejectionFail() throws Exception {
		// An acknowledgement carrying an errorCode passes that code on, 37 here. A ScenarioRequest
		// as the reply is the wrong kind and gives 28. A RejectMessage to the start request gives
		// 68.
		bts.script(GpsQueryMessage.class, (id, request) -> new BtsMessage[] { ack(id, "<errorCode>37</errorCode>") });
		new GpsQueryScenario(connection, listener, 1).start();
		assertEquals("onFailure 37", listener.next());

		bts.script(GpsQueryMessage.class, (id, request) -> new BtsMessage[] { new ScenarioRequest(id) });
		new GpsQueryScenario(connection, listener, 1).start();
		assertEquals("onFailure 28", listener.next());

		bts.script(GpsStartMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		new GpsStartScenario(connection, listener, 1, false, BtsMessage.DestinationType.BTS).start();
		assertEquals("onFailure 68", listener.next());
	}

	@Test(timeout = 5000)
	public void aCancelledQueryReportsNothingAndMayStartAgain() throws Exception {
		GpsQueryScenario scenario = new GpsQueryScenario(connection, listener, 1);
		scenario.start();
		while (bts.getRequests().isEmpty()) {
			Thread.sleep(10);
		}
		scenario.cancel();
		assertNull(listener.next(300));
		// The test waits for running to drop so that the second start comes after the cancelled
		// run has ended.
		while (scenario.running) {
			Thread.sleep(10);
		}

		bts.script(GpsQueryMessage.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		scenario.start();
		assertEquals("onSuccess", listener.next());
	}
}
