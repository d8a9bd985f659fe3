package com.nokia.em.bts.standin;

import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;

/**
 * Stand-in for the antenna control unit (ASCU): an XML-RPC server on a free port of this
 * machine. Its $default handler takes every call, records the call's parameters and answers the
 * next value its caller scripted; a scripted XmlRpcException is sent as that fault. With nothing
 * scripted it answers a fault.
 */
public class AscuStandIn extends WebServer {

	private final Queue<Object> answers = new ConcurrentLinkedQueue<Object>();
	private final List<Vector> calls = new CopyOnWriteArrayList<Vector>();

	public AscuStandIn() {
		super(0);
		addHandler("$default", new XmlRpcHandler() {
			public Object execute(String method, Vector params) throws Exception {
				calls.add(params);
				Object answer = answers.poll();
				if (answer == null) {
					throw new XmlRpcException(-1, "nothing scripted");
				}
				if (answer instanceof XmlRpcException) {
					throw (XmlRpcException) answer;
				}
				return answer;
			}
		});
		start();
	}

	/** The port it serves. */
	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Queues the answers to the next calls, in order; an XmlRpcException is answered as a fault. */
	public void answer(Object... values) {
		for (Object value : values) {
			answers.add(value);
		}
	}

	/** The parameters of each call received so far, oldest first. */
	public List<Vector> getCalls() {
		return calls;
	}
}
