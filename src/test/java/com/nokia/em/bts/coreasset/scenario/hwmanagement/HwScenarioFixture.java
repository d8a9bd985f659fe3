package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.After;

import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.MasterServices;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;

/**
 * A connection to the BTS stand-in, a recorder of the callbacks, and the replies the tests script.
 */
abstract class HwScenarioFixture {

	final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	final BtsStandIn bts = connection.getBts();
	final Recorder calls = new Recorder();

	@After
	public void leaveSnapshotMode() {
		MasterServices.setSnapshotEnabled(false);
	}

	static ErrorMessage ok(int id) throws Exception {
		return new ErrorMessage(id, node("<ack><success>true</success></ack>"));
	}

	static ErrorMessage refused(int id, int code) throws Exception {
		return new ErrorMessage(id, node("<ack><success>false</success><errorCode>" + code + "</errorCode></ack>"));
	}

	/** Answers each later request of this class with these replies. */
	void answer(Class<? extends BtsMessage> request, Replies replies) {
		bts.script(request, (id, message) -> replies.to(id));
	}

	interface Replies {
		BtsMessage[] to(int id) throws Exception;
	}

	/** Checks that the next calls are these, in this order. */
	void expect(String... expected) throws InterruptedException {
		for (String call : expected) {
			assertEquals(call, calls.next(5000));
		}
	}

	void expectNoCall() throws InterruptedException {
		assertNull(calls.next(300));
	}

	/** Waits until the BTS has received this many requests. */
	void awaitRequests(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (bts.getRequests().size() < count) {
			if (System.currentTimeMillis() > end) {
				fail("no request reached the BTS");
			}
			Thread.sleep(10);
		}
	}

	/** Ends the wait of the BTS's n-th request as its time-out would: the receive gives null. */
	void silence(int request) throws InterruptedException {
		awaitRequests(request);
		connection.interruptScenario(bts.getRequests().get(request - 1).getId());
	}

	/** Starts the scenario again as soon as its previous run has ended, which must be at once. */
	static void restart(Scenario scenario) throws InterruptedException {
		long end = System.currentTimeMillis() + 2000;
		while (true) {
			try {
				scenario.start();
				return;
			} catch (IllegalStateException running) {
				if (System.currentTimeMillis() > end) {
					throw running;
				}
				Thread.sleep(10);
			}
		}
	}
}
