package com.nokia.em.bts.rp.master.connection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferFactory;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.time.TimeListener;

/**
 * Replacement of the framework's connection to the BTS. It keeps, per scenario id, a queue of
 * the messages the BTS sent; the BTS itself is the device stand-in {@link BtsStandIn}.
 */
public class BTSConnectionImpl implements BtsConnection {

	/** How long the one-argument receive waits before it gives null. */
	public static final long DEFAULT_TIMEOUT_MS = 1000;

	/** Queued by interruptScenario: the receive that takes it gives null. */
	private static final BtsMessage INTERRUPT = new BtsMessage(0) {
	};

	private final AtomicInteger lastId = new AtomicInteger();
	private final Map<Integer, BlockingQueue<BtsMessage>> queues = new ConcurrentHashMap<Integer, BlockingQueue<BtsMessage>>();
	private final List<NotificationListener> listeners = new CopyOnWriteArrayList<NotificationListener>();
	private final BtsStandIn bts = new BtsStandIn(this);
	private volatile boolean started;
	private volatile int btsId;
	private volatile boolean connected = true;

	public BTSConnectionImpl(TimeListener timeListener, boolean physical) {
	}

	/** Starts the connection; the stand-in has nothing to open. */
	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	/** The stand-in's replies are message objects already: no raw answer is left to parse. */
	public void addMessageFactory(ResponseParser parser) {
	}

	/** The stand-in's time zone never changes: no listener is called. */
	public void addTimeZoneChangeListener(TimeListener listener) {
	}

	public void setBTSId(int btsId) {
		this.btsId = btsId;
	}

	public int getBTSId() {
		return btsId;
	}

	public boolean isBTSConnected() {
		return connected;
	}

	/** Sets whether the BTS can be reached (it can, until set otherwise). */
	public void setBTSConnected(boolean connected) {
		this.connected = connected;
	}

	/** This machine: the BTS stand-in fetches local files. */
	public String getLocalIPAddress() {
		return "localhost";
	}

	/** Transfers whose BTS side is the stand-in's folder. */
	public FileTransferFactory getFileTransferFactory() {
		return new FileTransferFactory(bts.getFolder());
	}

	/** The BTS this connection talks to. */
	public BtsStandIn getBts() {
		return bts;
	}

	public int createScenario() {
		int id = lastId.incrementAndGet();
		queue(id);
		return id;
	}

	/** The stand-in keeps every kind of scenario alike. */
	public int createScenario(boolean flag) {
		return createScenario();
	}

	public boolean sendToBTS(BtsMessage message) {
		return bts.receive(message);
	}

	public BtsMessage receiveFromBTS(int scenarioId) {
		return receiveFromBTS(scenarioId, DEFAULT_TIMEOUT_MS);
	}

	public BtsMessage receiveFromBTS(int scenarioId, long timeoutMs) {
		try {
			BtsMessage message = queue(scenarioId).poll(timeoutMs, TimeUnit.MILLISECONDS);
			return message == INTERRUPT ? null : message;
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public void interruptScenario(int scenarioId) {
		queue(scenarioId).add(INTERRUPT);
	}

	public void deleteScenario(int scenarioId) {
		queues.remove(scenarioId);
	}

	public void clearPreviousResponse(int scenarioId) {
		queue(scenarioId).clear();
	}

	/** The stand-in's connection never changes: no listener is told of it. */
	public void addConnectionInfoListener(ConnectionScenarioBase listener) {
	}

	public void removeConnectionInfoListener(ConnectionScenarioBase listener) {
	}

	public void subscribeNotification(NotificationListener listener) {
		listeners.add(listener);
	}

	public void unsubscribeNotification(NotificationListener listener) {
		listeners.remove(listener);
	}

	/** Queues a message of the BTS under the scenario id it carries. */
	void deliver(BtsMessage message) {
		queue(message.getId()).add(message);
	}

	/** Hands a notification of the BTS to every subscribed listener. */
	void notifyListeners(BtsMessage notification) {
		for (NotificationListener listener : listeners) {
			listener.btsNotificationReceived(notification);
		}
	}

	private BlockingQueue<BtsMessage> queue(int scenarioId) {
		return queues.computeIfAbsent(scenarioId, id -> new LinkedBlockingQueue<BtsMessage>());
	}
}
