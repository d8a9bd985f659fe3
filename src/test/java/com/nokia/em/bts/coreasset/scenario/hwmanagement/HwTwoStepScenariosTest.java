/*
 * Covers the hardware scenarios that take two replies to one request: an acknowledgement and then
 * a result, or, for HardwareScenario, a configuration and then an activation under the same
 * request id. Each test scripts one or two replies for a request class, starts a scenario and
 * checks the ordered callbacks in the shared Recorder. calls is passed twice to HwConfigScenario,
 * so both of its callback roles land in the same queue. Reset and availability report named
 * results such as TIMEOUT and UNKNOWN. Config and hardware pass numbers on: a refusal's own code,
 * 68 for a RejectMessage, 28 for another reply, and, for config, 87 when no reply comes.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.em.bts.coreasset.message.ActivateMessage;
import com.nokia.em.bts.coreasset.message.ConfigRequest;
import com.nokia.em.bts.coreasset.message.ConfigResultMessage;
import com.nokia.em.bts.coreasset.message.CreateScenarioMessage2;
import com.nokia.em.bts.coreasset.message.CreateScenarioRequest2;
import com.nokia.em.bts.coreasset.message.ScenarioDoneMessage;
import com.nokia.em.bts.coreasset.message.ScenarioRequest;
import com.nokia.em.bts.coreasset.message.ScenarioStatusMessage;
import com.nokia.em.bts.rp.master.MasterServices;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

/**
 * The hardware scenarios that wait for an acknowledgement, then for a result or a second step.
 */
public class HwTwoStepScenariosTest extends HwScenarioFixture {

	private HwResetScenario reset() {
		return new HwResetScenario(connection, calls);
	}

	private HwConfigScenario config() {
		return new HwConfigScenario(connection, calls, 3, "fan", calls, BtsMessage.DestinationType.BTS);
	}

	private HardwareScenario hardware() {
		return new HardwareScenario(connection, calls, 7, BtsMessage.DestinationType.BTS);
	}

	private HwAvailabilityScenario availability() {
		return new HwAvailabilityScenario(connection, calls);
	}

	/**
	 * The text goes into a status element, and the availability test expects it back unchanged as
	 * statusReceived's argument.
	 */
	private static ScenarioStatusMessage status(int id, String status) throws Exception {
		return new ScenarioStatusMessage(id, node("<r><status>" + status + "</status></r>"));
	}

	/**
	 * A numeric status: 36 completes the config, and 37 fails it with 37 passed on.
	 */
	private static ConfigResultMessage result(int id, int status) throws Exception {
		return new ConfigResultMessage(id, node("<r><status>" + status + "</status></r>"));
	}

	@Test
	public void resetIsAcceptedThenDone() throws Exception {
		// Both replies go out under the request's id, the acknowledgement first. The scenario must
		// take them in that order to report accepted and then completed.
		answer(ScenarioRequest.class, id -> new BtsMessage[] { ok(id), new ScenarioDoneMessage(id) });
		reset().start();
		expect("onRequestSent", "onAccepted", "onCompleted");
	}

	@Test
	public void configIsAcceptedThenCompleted() throws Exception {
		answer(ConfigRequest.class, id -> new BtsMessage[] { ok(id), result(id, 36) });
		config().start();
		expect("onAccepted 3 fan", "onCompleted 3 fan");
	}

	@Test
	public void hardwareIsConfiguredThenActivatedInTheSameBtsScenario() throws Exception {
		answer(CreateScenarioMessage2.class, id -> new BtsMessage[] { ok(id) });
		answer(ActivateMessage.class, id -> new BtsMessage[] { ok(id) });
		HardwareScenario scenario = hardware();
		scenario.start();
		expect("configurationSucceeded 7");
		// Here cancel returns true and moves the hardware scenario on to activation. The
		// ActivateMessage reply then gives activationSucceeded.
		assertTrue(scenario.cancel());
		expect("activationSucceeded 7");
		// Configuration and activation carry the same id, so both steps run as one BTS scenario.
		assertEquals(bts.getRequests().get(0).getId(), bts.getRequests().get(1).getId());
	}

	@Test
	public void availabilityIsAcceptedThenReported() throws Exception {
		answer(CreateScenarioRequest2.class, id -> new BtsMessage[] { ok(id), status(id, "AlreadyInModel") });
		availability().start();
		expect("requestSent", "waitingForStatus", "statusReceived AlreadyInModel");
	}

	@Test
	public void aRefusalOfTheRequest() throws Exception {
		answer(ScenarioRequest.class, id -> new BtsMessage[] { refused(id, 5) });
		reset().start();
		// Reset reports a refusal as onRejected and availability as requestFailed, and neither
		// passes the code 5 on.
		expect("onRequestSent", "onRejected");
		answer(ConfigRequest.class, id -> new BtsMessage[] { refused(id, 5) });
		config().start();
		expect("onFailed 3 fan 5");
		answer(CreateScenarioMessage2.class, id -> new BtsMessage[] { refused(id, 5) });
		hardware().start();
		expect("configurationFailed 7 5");
		answer(CreateScenarioRequest2.class, id -> new BtsMessage[] { refused(id, 5) });
		availability().start();
		expect("requestSent", "requestFailed");
	}

	@Test
	public void aRejectionOrAnUnexpectedFirstReply() throws Exception {
		// A rejection maps to TIMEOUT for reset and availability but to 68 for config and
		// hardware. Another first reply gives UNKNOWN or 28.
		Replies reject = id -> new BtsMessage[] { new RejectMessage(id) };
		Replies other = id -> new BtsMessage[] { new ScenarioDoneMessage(id) };
		answer(ScenarioRequest.class, reject);
		reset().start();
		expect("onRequestSent", "onFailed TIMEOUT");
		answer(ScenarioRequest.class, other);
		reset().start();
		expect("onRequestSent", "onFailed UNKNOWN");
		answer(ConfigRequest.class, reject);
		config().start();
		expect("onFailed 3 fan 68");
		answer(ConfigRequest.class, other);
		config().start();
		expect("onFailed 3 fan 28");
		answer(CreateScenarioMessage2.class, reject);
		hardware().start();
		expect("configurationFailed 7 68");
		answer(CreateScenarioMessage2.class, other);
		hardware().start();
		expect("configurationFailed 7 28");
		answer(CreateScenarioRequest2.class, reject);
		availability().start();
		expect("requestSent", "error TIMEOUT");
		answer(CreateScenarioRequest2.class, other);
		availability().start();
		expect("requestSent", "error UNKNOWN");
	}

	@Test
	public void theSecondReplyFails() throws Exception {
		// The second reply is judged on its own. After onAccepted, a rejection still gives
		// TIMEOUT, and a second acknowledgement counts as an unexpected reply, UNKNOWN.
		answer(ScenarioRequest.class, id -> new BtsMessage[] { ok(id), new RejectMessage(id) });
		reset().start();
		expect("onRequestSent", "onAccepted", "onFailed TIMEOUT");
		answer(ScenarioRequest.class, id -> new BtsMessage[] { ok(id), ok(id) });
		reset().start();
		expect("onRequestSent", "onAccepted", "onFailed UNKNOWN");

		// A result status other than the completing one becomes the failure code, 37 here.
		answer(ConfigRequest.class, id -> new BtsMessage[] { ok(id), result(id, 37) });
		config().start();
		expect("onAccepted 3 fan", "onFailed 3 fan 37");
		answer(ConfigRequest.class, id -> new BtsMessage[] { ok(id), new RejectMessage(id) });
		config().start();
		expect("onAccepted 3 fan", "onFailed 3 fan 68");
		answer(ConfigRequest.class, id -> new BtsMessage[] { ok(id), ok(id) });
		config().start();
		expect("onAccepted 3 fan", "onFailed 3 fan 28");

		answer(CreateScenarioRequest2.class, id -> new BtsMessage[] { ok(id), new RejectMessage(id) });
		availability().start();
		expect("requestSent", "waitingForStatus", "error TIMEOUT");
		answer(CreateScenarioRequest2.class, id -> new BtsMessage[] { ok(id), ok(id) });
		availability().start();
		expect("requestSent", "waitingForStatus", "error UNKNOWN");

		// Configuration is always acknowledged, so each pass varies only the activation reply: a
		// refusal with 5, a rejection, then another reply. These are expected as 5, 68 and 28, in
		// the same order as failures.
		answer(CreateScenarioMessage2.class, id -> new BtsMessage[] { ok(id) });
		Replies[] activation = { id -> new BtsMessage[] { refused(id, 5) }, id -> new BtsMessage[] { new RejectMessage(id) },
				id -> new BtsMessage[] { new ScenarioDoneMessage(id) } };
		String[] failures = { "activationFailed 7 5", "activationFailed 7 68", "activationFailed 7 28" };
		for (int i = 0; i < failures.length; i++) {
			answer(ActivateMessage.class, activation[i]);
			HardwareScenario scenario = hardware();
			scenario.start();
			expect("configurationSucceeded 7");
			scenario.cancel();
			expect(failures[i]);
		}
	}

	@Test
	public void noReplyToEitherStepFails() throws Exception {
		// The first three runs get no reply at all. The last three are acknowledged and then wait
		// for a second reply that never comes. The second wait belongs to the same request, so
		// silence(4), (5) and (6) each end the wait of the run just started.
		reset().start();
		silence(1);
		expect("onRequestSent", "onFailed TIMEOUT");
		config().start();
		silence(2);
		expect("onFailed 3 fan 87");
		availability().start();
		silence(3);
		expect("requestSent", "error TIMEOUT");

		answer(ScenarioRequest.class, id -> new BtsMessage[] { ok(id) });
		reset().start();
		expect("onRequestSent", "onAccepted");
		silence(4);
		expect("onFailed TIMEOUT");
		answer(ConfigRequest.class, id -> new BtsMessage[] { ok(id) });
		config().start();
		expect("onAccepted 3 fan");
		silence(5);
		expect("onFailed 3 fan 87");
		answer(CreateScenarioRequest2.class, id -> new BtsMessage[] { ok(id) });
		availability().start();
		expect("requestSent", "waitingForStatus");
		silence(6);
		expect("error TIMEOUT");
	}

	@Test
	public void cancelEndsTheWaitForTheAcknowledgement() throws Exception {
		// Cancel during the acknowledgement wait reports error TIMEOUT. The refusal is scripted
		// only afterwards, so it reaches only the restarted run, which adds requestSent and
		// requestFailed.
		HwAvailabilityScenario scenario = availability();
		scenario.start();
		awaitRequests(1);
		scenario.cancel();
		answer(CreateScenarioRequest2.class, id -> new BtsMessage[] { refused(id, 5) });
		restart(scenario);
		expect("requestSent", "error TIMEOUT", "requestSent", "requestFailed");
	}

	@Test
	public void snapshotModeFailsTheConfiguration() throws Exception {
		MasterServices.setSnapshotEnabled(true);
		hardware().start();
		expect("configurationFailed 7 85");
		assertTrue(bts.getRequests().isEmpty());
	}
}
