package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.nokia.em.bts.coreasset.message.CommandMessage;
import com.nokia.em.bts.coreasset.message.ConfigMessage;
import com.nokia.em.bts.coreasset.message.HwCommandMessage;
import com.nokia.em.bts.coreasset.message.HwManagementMessage;
import com.nokia.em.bts.coreasset.message.HwRecoveryMessage;
import com.nokia.em.bts.coreasset.message.HwRequestMessage;
import com.nokia.em.bts.coreasset.message.HwStateMessage;
import com.nokia.em.bts.coreasset.message.ScenarioDoneMessage;
import com.nokia.em.bts.coreasset.message.StateResponseMessage;
import com.nokia.em.bts.rp.master.MasterServices;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

/**
 * The hardware scenarios that send one request and wait for one reply.
 */
public class HwRequestScenariosTest extends HwScenarioFixture {

	private static final BtsMessage.DestinationType BTS = BtsMessage.DestinationType.BTS;

	/**
	 * Each helper returns a new instance, so a run never meets the IllegalStateException that a
	 * second start of a finished scenario can throw.
	 */
	private HwManagementScenario management() {
		return new HwManagementScenario(connection, calls, true, "unit-1", BTS);
	}

	private HwRecoveryScenario recovery() {
		return new HwRecoveryScenario(connection, calls, BTS, true, false, true);
	}

	private HwStateScenario state() {
		return new HwStateScenario(connection, calls, BTS);
	}

	private HwBtsScenario hardware() {
		return new HwBtsScenario(connection, calls, new HwHandler.DebugFlags(), BTS);
	}

	private InterruptibleHwScenario interruptible() {
		return new InterruptibleHwScenario(connection, calls, true, BTS);
	}

	private BtsConfigScenario config() {
		return new BtsConfigScenario(connection, calls, new ConfigParams(), BTS);
	}

	private BtsRequestScenario command() {
		return new BtsRequestScenario(connection, calls, 12, "unit-1", BTS);
	}

	@Test
	public void managementIsAcknowledged() throws Exception {
		// ok builds an acknowledgement with success true under the request's own id, so the
		// scenario matches it to its request.
		answer(HwManagementMessage.class, id -> new BtsMessage[] { ok(id) });
		management().start();
		expect("reportSuccess");
	}

	@Test
	public void recoveryIsAcknowledged() throws Exception {
		answer(HwRecoveryMessage.class, id -> new BtsMessage[] { ok(id) });
		recovery().start();
		// Recovery reports onStart before its result, and expect checks both calls in that order.
		expect("onStart", "onSuccess");
	}

	@Test
	public void stateReportsSuccess() throws Exception {
		// State is judged by the code inside the StateResponseMessage, not by an acknowledgement.
		// Code 36 gives reportSuccess, while 37 below gives reportFailure 37.
		answer(HwStateMessage.class, id -> new BtsMessage[] { new StateResponseMessage(id, node("<r><code>36</code></r>")) });
		state().start();
		expect("reportSuccess");
	}

	@Test
	public void hardwareRequestIsAcknowledged() throws Exception {
		answer(HwRequestMessage.class, id -> new BtsMessage[] { ok(id) });
		hardware().start();
		expect("onSuccess");
	}

	@Test
	public void interruptibleCommandIsAcknowledged() throws Exception {
		answer(HwCommandMessage.class, id -> new BtsMessage[] { ok(id) });
		interruptible().start();
		expect("onSuccess");
	}

	@Test
	public void configIsAcknowledged() throws Exception {
		answer(ConfigMessage.class, id -> new BtsMessage[] { ok(id) });
		config().start();
		expect("onSuccess");
	}

	@Test
	public void commandIsAcknowledgedAndRunsOnceOnly() throws Exception {
		answer(CommandMessage.class, id -> new BtsMessage[] { ok(id) });
		// This constructor takes only a unit string, here one containing XML special characters,
		// and the run must still be acknowledged.
		BtsRequestScenario scenario = new BtsRequestScenario(connection, calls, "<unit & 'one'>");
		scenario.start();
		expect("onSuccess");
		// A second start of the finished scenario must throw IllegalStateException. If start
		// returns normally, fail ends the test.
		try {
			scenario.start();
			fail("started twice");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void aRefusalPassesItsCodeOn() throws Exception {
		// Every refusal carries 5. The listener type decides which callback receives it:
		// reportFailure, onFailure, onResult or onError.
		answer(HwManagementMessage.class, id -> new BtsMessage[] { refused(id, 5) });
		management().start();
		expect("reportFailure 5");
		answer(HwRecoveryMessage.class, id -> new BtsMessage[] { refused(id, 5) });
		recovery().start();
		expect("onStart", "onFailure 5");
		// The state scenario is not refused by an acknowledgement, so a non-success code in its
		// response takes that role.
		answer(HwStateMessage.class, id -> new BtsMessage[] { new StateResponseMessage(id, node("<r><code>37</code></r>")) });
		state().start();
		expect("reportFailure 37");
		answer(HwRequestMessage.class, id -> new BtsMessage[] { refused(id, 5) });
		hardware().start();
		expect("onResult 5");
		answer(HwCommandMessage.class, id -> new BtsMessage[] { refused(id, 5) });
		interruptible().start();
		expect("onResult 5");
		answer(ConfigMessage.class, id -> new BtsMessage[] { refused(id, 5) });
		config().start();
		expect("onError 5");
		answer(CommandMessage.class, id -> new BtsMessage[] { refused(id, 5) });
		command().start();
		expect("onError 5");
	}

	@Test
	public void aRejectionIs68WhereTheCodeExpectsOne() throws Exception {
		answer(HwManagementMessage.class, id -> new BtsMessage[] { new RejectMessage(id) });
		management().start();
		expect("reportFailure 68");
		answer(HwRecoveryMessage.class, id -> new BtsMessage[] { new RejectMessage(id) });
		recovery().start();
		expect("onStart", "onFailure 68");
		answer(HwRequestMessage.class, id -> new BtsMessage[] { new RejectMessage(id) });
		hardware().start();
		expect("onResult 68");
		answer(ConfigMessage.class, id -> new BtsMessage[] { new RejectMessage(id) });
		config().start();
		expect("onError 68");
		answer(CommandMessage.class, id -> new BtsMessage[] { new RejectMessage(id) });
		command().start();
		expect("onError 68");

		// these two take a rejection for an unexpected reply
		answer(HwStateMessage.class, id -> new BtsMessage[] { new RejectMessage(id) });
		state().start();
		expect("reportFailure 28");
		answer(HwCommandMessage.class, id -> new BtsMessage[] { new RejectMessage(id) });
		interruptible().start();
		expect("onResult 28");
	}

	@Test
	public void anUnexpectedReplyIs28() throws Exception {
		// A ScenarioDoneMessage is a reply of the wrong kind for every request here, and each
		// scenario reports it as 28.
		Replies other = id -> new BtsMessage[] { new ScenarioDoneMessage(id) };
		answer(HwManagementMessage.class, other);
		management().start();
		expect("reportFailure 28");
		answer(HwRecoveryMessage.class, other);
		recovery().start();
		expect("onStart", "onFailure 28");
		answer(HwStateMessage.class, other);
		state().start();
		expect("reportFailure 28");
		answer(HwRequestMessage.class, other);
		hardware().start();
		expect("onResult 28");
		answer(HwCommandMessage.class, other);
		interruptible().start();
		expect("onResult 28");
		answer(ConfigMessage.class, other);
		config().start();
		expect("onError 28");
		answer(CommandMessage.class, other);
		command().start();
		expect("onError 28");
	}

	@Test
	public void noReplyWithinTheWaitIs87() throws Exception {
		recovery().start();
		silence(1);
		expect("onStart", "onFailure 87");
		config().start();
		silence(2);
		expect("onError 87");
		command().start();
		silence(3);
		expect("onError 87");
	}

	@Test
	public void cancelEndsTheWait() throws Exception {
		HwStateScenario state = state();
		state.start();
		// The test cancels only once the request has arrived, so cancel ends a live wait for a
		// reply rather than racing the send.
		awaitRequests(1);
		state.cancel();
		// sooner than the connection's own wait would end
		assertEquals("reportFailure 62", calls.next(500));

		InterruptibleHwScenario interruptible = interruptible();
		interruptible.start();
		// The request count is cumulative, so this scenario's request is the second.
		awaitRequests(2);
		interruptible.cancel();
		// A cancelled interruptible scenario reports nothing within the 300 ms poll.
		expectNoCall();
		// without cancel, no reply within the connection's wait is 87
		interruptible().start();
		expect("onResult 87");

		HwManagementScenario management = management();
		management.start();
		// Four requests by now: state, two interruptible runs, then this one.
		awaitRequests(4);
		management.cancel();
		// The reply is scripted after the cancel, so only the restarted run is acknowledged.
		// restart retries start for up to 2000 ms until the cancelled run has ended.
		answer(HwManagementMessage.class, id -> new BtsMessage[] { ok(id) });
		restart(management);
		expect("reportSuccess");
	}

	@Test
	public void snapshotModeSendsNothing() throws Exception {
		// The snapshot flag is static and outlives this test, which is why the fixture's @After
		// turns it off.
		MasterServices.setSnapshotEnabled(true);
		recovery().start();
		// In snapshot mode recovery reports only onFailure 85, without the onStart it gives when a
		// request is sent.
		expect("onFailure 85");
		BtsConfigScenario config = config();
		config.start();
		expect("onError 85");
		// A finished config run can be started again, and it fails the same way, so restart
		// succeeds on its first try.
		restart(config);
		expect("onError 85");
		management().start();
		expect("reportFailure 85");
		state().start();
		expect("reportFailure 85");
		hardware().start();
		expect("onResult 85");
		interruptible().start();
		expect("onResult 85");
		command().start();
		expect("onError 85");
		expectNoCall();
		assertTrue(bts.getRequests().isEmpty());
	}
}
