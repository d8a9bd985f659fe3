package com.nokia.em.bts.coreasset.scenario.reset;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.ack;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.nokia.em.bts.coreasset.message.ResetCommand;
import com.nokia.em.bts.coreasset.message.ResetRequest;
import com.nokia.em.bts.coreasset.scenario.ResultRecorder;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class ResetScenarioTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final ResultRecorder listener = new ResultRecorder();

	@Test
	public void theBtsAcknowledgesTheReset() throws Exception {
		bts.script(ResetCommand.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		new ResetScenario(connection, listener, 3).start();
		assertEquals("onSuccess", listener.next());
	}

	@Test
	public void aFailureOrARejectionIsReported() throws Exception {
		bts.script(ResetCommand.class, (id, request) -> new BtsMessage[] { ack(id, "<errorCode>37</errorCode>") });
		new ResetScenario(connection, listener).start();
		assertEquals("onResult 37", listener.next());

		bts.script(ResetCommand.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		new ResetScenario(connection, listener, BtsMessage.DestinationType.BTS).start();
		assertEquals("onResult 68", listener.next());
	}

	/** The retry after a failure waits 10 s. */
	@Test
	public void aFailedResetIsSentAgain() throws Exception {
		AtomicInteger sent = new AtomicInteger();
		bts.script(ResetRequest.class, (id, request) -> new BtsMessage[] {
				ack(id, sent.incrementAndGet() == 1 ? "<errorCode>37</errorCode>" : "<success>true</success>") });
		new RetryingResetScenario(connection, listener, Boolean.TRUE).start();
		// The wait of 15000 given to next leaves room for the 10 s pause before the retry; a count
		// of exactly two sends means exactly one retry.
		assertEquals("onSuccess", listener.next(15000));
		assertEquals(2, sent.get());
	}
}
