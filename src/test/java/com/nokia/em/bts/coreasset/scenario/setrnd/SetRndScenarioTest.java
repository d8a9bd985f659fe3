/*
 * Checks that the SetRnd scenario reports the BTS's answer to its CreateScenarioMessage as one
 * reportStatus call. A ScenarioIdResponse gives its resultCode, here 36, and a rejection gives 68.
 * Both the full constructor, with destination, command and a list of values, and the short one
 * taking only the command are used.
 */
package com.nokia.em.bts.coreasset.scenario.setrnd;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.nokia.em.bts.coreasset.message.CreateScenarioMessage;
import com.nokia.em.bts.coreasset.message.ScenarioIdResponse;
import com.nokia.em.bts.coreasset.scenario.ResultRecorder;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class SetRndScenarioTest {

	private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
	private final BtsStandIn bts = connection.getBts();
	private final ResultRecorder listener = new ResultRecorder();

	@Test
	public void theBtsAnswersWithItsResultCode() throws Exception {
		bts.script(CreateScenarioMessage.class, (id, request) -> new BtsMessage[] {
				new ScenarioIdResponse(id, node("<reply><resultCode>36</resultCode></reply>")) });
		new SetRndScenario(connection, listener, BtsMessage.DestinationType.BTS, "stop", Arrays.asList(1, 2)).start();
		assertEquals("reportStatus 36", listener.next());
	}

	@Test
	public void aRejectionFails() throws Exception {
		bts.script(CreateScenarioMessage.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
		new SetRndScenario(connection, listener, "stop").start();
		assertEquals("reportStatus 68", listener.next());
	}
}
