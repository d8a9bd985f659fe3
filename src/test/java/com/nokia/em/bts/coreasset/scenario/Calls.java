package com.nokia.em.bts.coreasset.scenario;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.ErrorMessage;

/**
 * Records the calls a scenario makes on its listener, in order, and builds the replies the
 * scenario tests script.
 */
public class Calls {

	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	/** Records one call: its name and arguments, separated by blanks. */
	public void add(Object... parts) {
		StringBuilder call = new StringBuilder();
		for (Object part : parts) {
			call.append(call.length() == 0 ? "" : " ").append(part);
		}
		calls.add(call.toString());
	}

	/** The next call, or null when none comes within 5 s. */
	public String next() throws InterruptedException {
		return calls.poll(5, TimeUnit.SECONDS);
	}

	/** The next call within 300 ms, or null. */
	public String soon() throws InterruptedException {
		return calls.poll(300, TimeUnit.MILLISECONDS);
	}

	/** Waits up to 5 s for the condition. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** An element whose children are the given XML. */
	public static Node node(String children) throws Exception {
		return ResultRecorder.node("<reply>" + children + "</reply>");
	}

	/** The BTS's acknowledgement, of the given child elements. */
	public static ErrorMessage ack(int id, String children) throws Exception {
		return new ErrorMessage(id, node(children));
	}
}
