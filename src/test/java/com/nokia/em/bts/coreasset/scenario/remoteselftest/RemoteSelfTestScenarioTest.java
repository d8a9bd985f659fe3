package com.nokia.em.bts.coreasset.scenario.remoteselftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.nokia.em.bts.coreasset.message.CodeListMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage;
import com.nokia.em.bts.coreasset.scenario.Calls;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class RemoteSelfTestScenarioTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Calls calls = new Calls();
	private final ResultHandler handler = new ResultHandler() {
		public void setStatus(int status) {
			calls.add("status", status);
		}

		public void setItems(List items) {
			calls.add("items", items);
		}

		public void storeFile(String part, String digest) {
			calls.add("file", part, digest);
		}

		public void complete() {
			calls.add("complete");
		}
	};

	private void run(BtsStandIn.Script script) {
		bts.script(ScenarioStartMessage.class, script);
		new RemoteSelfTestScenario(connection, handler).start();
	}

	@Test
	public void aCodeListWithoutItemsEndsTheScenario() throws Exception {
		// The reply body holds a single item element; the test expects status 3, and a
		// ScenarioStartMessage as the first request sent.
		run((id, request) -> new BtsMessage[] { new CodeListMessage(id, Calls.node("<item><id>1</id></item>")) });

		assertEquals("status 3", calls.next());
		assertTrue(bts.getRequests().get(0) instanceof ScenarioStartMessage);
	}

	/**
	 * The 10 s timeout fails the test if the cancel does not end the worker's wait promptly.
	 */
	@Test(timeout = 10000)
	public void cancelEndsTheWaitingWorkerAtOnce() throws Exception {
		RemoteSelfTestScenario scenario = new RemoteSelfTestScenario(connection, handler);
		scenario.start();
		// until the worker waits for the BTS's reply
		Calls.await(() -> Thread.getAllStackTraces().entrySet().stream()
				.anyMatch(thread -> thread.getKey().getState() == Thread.State.TIMED_WAITING && Arrays.stream(thread.getValue())
						.anyMatch(frame -> frame.getClassName().equals(RemoteSelfTestScenario.class.getName()))));
		// The stack scan above matches any thread in TIMED_WAITING with a frame of this class, so
		// the cancel comes only once the worker is in a timed wait. The test expects cancel to
		// return true and status 2 to follow.
		assertTrue(scenario.cancel());
		assertEquals("status 2", calls.next());
	}

	@Test
	public void aRefusalOrAnotherReplyIsReported() throws Exception {
		run((id, request) -> new BtsMessage[] { new RejectMessage(id) });
		assertEquals("status 1", calls.next());

		run((id, request) -> new BtsMessage[] { Calls.ack(id, "") });
		assertEquals("status 2", calls.next());
	}
}
