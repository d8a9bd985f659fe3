package com.nokia.em.bts.coreasset.scenario.remoteselftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.scenario.Calls;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class RemoteSelfTestJobTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Calls calls = new Calls();
	private final StepListener listener = new StepListener() {
		public void onStart() {
			calls.add("start");
		}

		public void onStage(int stage) {
			calls.add("stage", stage);
		}

		public void onComplete() {
			calls.add("complete");
		}
	};

	private RemoteSelfTestJob run(BtsStandIn.Script script) throws InterruptedException {
		bts.script(ScenarioStartMessage3.class, script);
		RemoteSelfTestJob job = new RemoteSelfTestJob(connection, listener, "http://localhost/config");
		job.start();
		assertEquals("start", calls.next());
		return job;
	}

	private static BtsMessage result(int id, int code) throws Exception {
		// Wraps the code in a resultCode element; for example 34 gives
		// <resultCode>34</resultCode>.
		return new ScenarioResultMessage(id, Calls.node("<resultCode>" + code + "</resultCode>"));
	}

	@Test
	public void theSelfTestCompletes() throws Exception {
		run((id, request) -> new BtsMessage[] { result(id, 34) });

		assertEquals("complete", calls.next());
		assertTrue(bts.getRequests().get(0) instanceof ScenarioStartMessage3);
	}

	@Test
	public void eachOtherEndIsReportedAsItsStage() throws Exception {
		run((id, request) -> new BtsMessage[] { result(id, 103) });
		assertEquals("stage 0", calls.next());

		run((id, request) -> new BtsMessage[] { new RejectMessage(id) });
		assertEquals("stage 1", calls.next());

		run((id, request) -> new BtsMessage[] { Calls.ack(id, "") });
		assertEquals("stage 2", calls.next());

		// From here on the connection stays marked disconnected, and the same acknowledgement that
		// gave stage 2 now completes the job.
		connection.setBTSConnected(false);
		run((id, request) -> new BtsMessage[] { Calls.ack(id, "") });
		assertEquals("complete", calls.next());

		RemoteSelfTestJob job = run((id, request) -> new BtsMessage[] { result(id, 37) });
		// Waits until the job reports it is no longer started, then expects no listener call at
		// all for code 37.
		Calls.await(() -> !job.isStarted());
		assertNull(calls.soon());
	}
}
