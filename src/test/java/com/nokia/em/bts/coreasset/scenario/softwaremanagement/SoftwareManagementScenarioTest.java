/*
 * Checks what the software management scenario reports to its ScenarioCallback for each reply to
 * ScenarioStartMessage2, with every callback queued in Calls as text. run scripts the reply,
 * starts a fresh scenario on the shared connection and returns it, so a test can cancel it. The
 * cases cover a pending acknowledgement followed by a value message or a rejection, an errorCode,
 * a rejection, a reply of the request's own type, snapshot mode, no reply at all, and a cancel
 * while waiting. Snapshot mode is reset after each test.
 */
package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CoreAssetValueMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage2;
import com.nokia.em.bts.coreasset.scenario.Calls;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class SoftwareManagementScenarioTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final Calls calls = new Calls();
	private final ScenarioCallback callback = new ScenarioCallback() {
		public void reportStatus(int status) {
			calls.add("status", status);
		}

		public void reportError(int errorCode) {
			calls.add("error", errorCode);
		}

		public void reportValue(int type, String value) {
			calls.add("value", type, value);
		}

		public void completed() {
			calls.add("completed");
		}
	};

	@After
	public void leaveSnapshotMode() {
		CoreAssetFactory.setSnapshotEnabled(false);
	}

	private SoftwareManagementScenario run(BtsStandIn.Script script) {
		bts.script(ScenarioStartMessage2.class, script);
		SoftwareManagementScenario scenario = new SoftwareManagementScenario(connection, callback);
		scenario.start();
		return scenario;
	}

	@Test
	public void aPendingScenarioReportsTheFinalValue() throws Exception {
		// After the pending acknowledgement, the value message with an empty body is expected to
		// give status 28.
		run((id, request) -> new BtsMessage[] { Calls.ack(id, "<pending>true</pending>"),
				new CoreAssetValueMessage(id, Calls.node("")) });

		assertEquals("status 28", calls.next());
	}

	@Test
	public void refusalsErrorsAndOtherRepliesAreReported() throws Exception {
		// A rejection after pending arrives through reportValue with type 68 and an empty value,
		// hence the trailing space in the expected text.
		run((id, request) -> new BtsMessage[] { Calls.ack(id, "<pending>true</pending>"), new RejectMessage(id) });
		assertEquals("value 68 ", calls.next());

		run((id, request) -> new BtsMessage[] { Calls.ack(id, "<errorCode>12</errorCode>") });
		assertEquals("error 12", calls.next());

		run((id, request) -> new BtsMessage[] { new RejectMessage(id) });
		assertEquals("status 68", calls.next());

		// A reply of the request's own type is expected to give 28, the same status as the empty
		// value message.
		run((id, request) -> new BtsMessage[] { new ScenarioStartMessage2(id, null) });
		assertEquals("status 28", calls.next());

		CoreAssetFactory.setSnapshotEnabled(true);
		run((id, request) -> new BtsMessage[0]);
		assertEquals("status 85", calls.next());
	}

	@Test
	public void noReplyIs87UnlessTheScenarioWasCancelled() throws Exception {
		// interruptScenario(1) is called before any scenario exists; with no reply scripted, the
		// test still expects status 87.
		connection.interruptScenario(1);
		run((id, request) -> new BtsMessage[0]);
		assertEquals("status 87", calls.next());

		SoftwareManagementScenario scenario = run((id, request) -> new BtsMessage[0]);
		// Waiting for the second request means the cancel comes while this scenario waits for its
		// reply. Once it has stopped running, no callback may follow.
		Calls.await(() -> bts.getRequests().size() == 2);
		scenario.cancel();
		Calls.await(() -> !scenario.running);
		assertNull(calls.soon());
	}
}
