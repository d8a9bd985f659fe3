/*
 * Drives the backhaul parameter read (BackhaulParamsScenario) and write (BackhaulScenario) against
 * the connection's scripted BTS, with the callbacks recorded by a ResultRecorder. Reads are
 * answered with the PARAMS XML, optionally after a given number of rejections. The BackhaulConfig
 * passed to notifySuccess is compared with one built from the two known settings. Writes are
 * answered with an ack that holds either success or an error code.
 */
package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.ack;
import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.nokia.em.bts.coreasset.scenario.ResultRecorder;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class BackhaulScenarioTest {

	/**
	 * Besides the two values config() expects, this holds an element named unknown and an empty
	 * caSubjectName. The read test expects the result to equal config() and to report an empty CA
	 * subject name.
	 */
	private static final String PARAMS = "<params><cmpServerFqdn>cmp.example</cmpServerFqdn>"
			+ "<cmpServerPort>8080</cmpServerPort><unknown>1</unknown><caSubjectName/></params>";

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final ResultRecorder callback = new ResultRecorder();

	private static BackhaulConfig config() {
		Map<BackhaulParam, String> settings = new EnumMap<BackhaulParam, String>(BackhaulParam.class);
		settings.put(BackhaulParam.CMP_SERVER_FQDN, "cmp.example");
		settings.put(BackhaulParam.CMP_SERVER_PORT, "8080");
		return new BackhaulConfig(settings);
	}

	/** The BTS rejects the first requests it gets, then answers with PARAMS. */
	private AtomicInteger rejectFirst(int rejections) {
		// Counts every read request the BTS gets, the rejected ones included, so the test can
		// check how many were sent.
		AtomicInteger sent = new AtomicInteger();
		// Requests numbered up to and including rejections are rejected. For example, with
		// rejections 1, request 1 gets a RejectMessage and request 2 gets the parameters.
		bts.script(ScenarioCreateMessage.class, (id, request) -> new BtsMessage[] { sent.incrementAndGet() <= rejections
				? new RejectMessage(id) : new NodeReplyMessage(id, node(PARAMS)) });
		return sent;
	}

	private void read() {
		BackhaulParamsScenario scenario = new BackhaulParamsScenario(connection, callback, true);
		// Shortens the wait between retries for the rejection cases.
		scenario.setRetryDelay(10);
		scenario.start();
	}

	@Test
	public void theBtsSendsItsParameters() throws Exception {
		rejectFirst(0);
		// Built with false, unlike read(), and run with no rejections scripted, so no retry is
		// needed.
		new BackhaulParamsScenario(connection, callback, false).start();
		BackhaulConfig received = (BackhaulConfig) callback.next();
		assertEquals(config(), received);
		assertEquals("", received.getCaSubjectName());
	}

	@Test
	public void aRejectedReadIsSentAgainAtMostThreeTimes() throws Exception {
		AtomicInteger sent = rejectFirst(1);
		read();
		assertEquals(config(), callback.next());
		// One rejection and then success makes two requests in all.
		assertEquals(2, sent.get());

		// A fresh counter starts at zero for the second run.
		sent = rejectFirst(4);
		read();
		assertEquals("notifyFailure 68", callback.next());
		// Four rejections are expected to end in notifyFailure 68 after four requests: the first
		// one and three resends.
		assertEquals(4, sent.get());
	}

	@Test
	public void theBtsAcknowledgesTheParameters() throws Exception {
		bts.script(BackhaulParamsMessage.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>") });
		BackhaulConfig config = config();
		new BackhaulScenario(connection, callback, config).start();
		// On a success ack, notifySuccess is expected to receive a config equal to the one
		// written.
		assertEquals(config, callback.next());
	}

	@Test
	public void aFailedWriteReportsTheCode() throws Exception {
		// An ack with an errorCode and no success element is expected to be reported as
		// notifyFailure with that code, 37.
		bts.script(BackhaulParamsMessage.class, (id, request) -> new BtsMessage[] { ack(id, "<errorCode>37</errorCode>") });
		new BackhaulScenario(connection, callback, config()).start();
		assertEquals("notifyFailure 37", callback.next());
	}
}
