/*
 * Runs a ScenarioRunner given Boolean.TRUE against scripted replies to ResetStatusRequest and
 * ResetRequest, and checks what it reports to a Recorder. The connection subclass queues each
 * deleted scenario id before deleting it, so a test can check that the scenarios of the status
 * request and of the reset are both released, in that order. run() sets the status script and
 * starts a new runner, so one test can run several in turn.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.ack;
import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.nokia.em.bts.coreasset.message.ResetRequest;
import com.nokia.em.bts.coreasset.message.ResetStatusRequest;
import com.nokia.em.bts.coreasset.message.ResetStatusResponse;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

/** The reset run by a {@link ScenarioRunner}. A failed reset is retried 10 s later, too long to wait for here. */
public class ResetRunnerTest {

	/** The scenarios deleted, in order. */
	private final BlockingQueue<Integer> deleted = new LinkedBlockingQueue<Integer>();
	/**
	 * deleteScenario queues the id first and then lets BTSConnectionImpl delete the scenario as
	 * usual.
	 */
	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false) {
		@Override
		public void deleteScenario(int scenarioId) {
			deleted.add(scenarioId);
			super.deleteScenario(scenarioId);
		}
	};
	private final BtsStandIn bts = connection.getBts();
	private final Recorder reporter = new Recorder();

	private static ResetStatusResponse status(int id, int status) throws Exception {
		// A reset status reply carrying the given resetStatus value.
		return new ResetStatusResponse(id, node("<r><resetStatus>" + status + "</resetStatus></r>"));
	}

	private void run(BtsStandIn.Script statusReplies) {
		bts.script(ResetStatusRequest.class, statusReplies);
		new ScenarioRunner(connection, reporter, Boolean.TRUE).start();
	}

	@Test
	public void theBtsIsResetWhenItsStatusAllowsIt() throws Exception {
		// With status 51 the runner sends a ResetRequest; the success ack makes it report status
		// 51 and then complete.
		bts.script(ResetRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		run((id, request) -> new BtsMessage[] { status(id, 51) });
		assertEquals("reportStatus 51", reporter.next());
		assertEquals("complete", reporter.next());
		// the scenarios of the status request and of the reset are both released
		assertEquals(Integer.valueOf(bts.getRequests().get(0).getId()), deleted.poll(5, TimeUnit.SECONDS));
		// Request 0 is the status request and request 1 the reset, so their ids must be deleted in
		// that order; poll allows 5 s for each.
		assertEquals(Integer.valueOf(bts.getRequests().get(1).getId()), deleted.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void theResetStatusDecidesTheOutcome() throws Exception {
		// Each status the BTS sends is reported in turn, 52 and then 53.
		run((id, request) -> new BtsMessage[] { status(id, 52), status(id, 53) });
		assertEquals("reportStatus 52", reporter.next());
		assertEquals("reportStatus 53", reporter.next());
		// 52, then no status within the time-out
		run((id, request) -> {
			bts.send(status(id, 52));
			// The script sends 52 itself, then interrupts the scenario so no further status
			// arrives, and returns no replies; the runner reports 52 and then fails with 28.
			connection.interruptScenario(id);
			return new BtsMessage[0];
		});
		assertEquals("reportStatus 52", reporter.next());
		assertEquals("reportFailure 28", reporter.next());
		// Status 60 fails the run with 37, a reject with 68, and a result code in place of a
		// status with 28, the same code as the time-out.
		run((id, request) -> new BtsMessage[] { status(id, 60) });
		assertEquals("reportFailure 37", reporter.next());
		run((id, request) -> new BtsMessage[] { new RejectMessage(id) });
		assertEquals("reportFailure 68", reporter.next());
		run((id, request) -> new BtsMessage[] { new ResultCodeMessage(id, 34) });
		assertEquals("reportFailure 28", reporter.next());
	}

	@Test
	public void aRejectedOrUnansweredResetIsReported() throws Exception {
		bts.script(ResetRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		run((id, request) -> new BtsMessage[] { status(id, 51) });
		// After status 51, a rejected ResetRequest is reported as failure 68, while a
		// ResultCodeMessage in place of the ack goes to reportError 30, not reportFailure.
		assertEquals("reportFailure 68", reporter.next());
		bts.script(ResetRequest.class, (id, request) -> new BtsMessage[] { new ResultCodeMessage(id, 34) });
		run((id, request) -> new BtsMessage[] { status(id, 51) });
		assertEquals("reportError 30", reporter.next());
	}
}
