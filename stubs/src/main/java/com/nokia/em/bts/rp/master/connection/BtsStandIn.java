package com.nokia.em.bts.rp.master.connection;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Stand-in for the BTS device. It answers only what its caller scripts: to a request of a
 * scripted class it sends the replies the script builds, each queued under the scenario id the
 * reply carries. It makes up no reply of its own and keeps every request it received. Its files
 * are those of a local folder, set with {@link #setFolder(File)}.
 */
public class BtsStandIn {

	/** Builds the replies to one request, addressed by the request's scenario id. */
	public interface Script {
		BtsMessage[] reply(int scenarioId, BtsMessage request) throws Exception;
	}

	private final BTSConnectionImpl connection;
	private final Map<Class<?>, Script> scripts = new ConcurrentHashMap<Class<?>, Script>();
	private final List<BtsMessage> requests = new CopyOnWriteArrayList<BtsMessage>();
	private volatile File folder;

	BtsStandIn(BTSConnectionImpl connection) {
		this.connection = connection;
	}

	/** To each later request of this class, send what the script builds. */
	public void script(Class<? extends BtsMessage> requestClass, Script script) {
		scripts.put(requestClass, script);
	}

	/** Sends a message to the scenario whose id it carries, when the caller chooses rather than in answer to a request. */
	public void send(BtsMessage message) {
		connection.deliver(message);
	}

	/** Sends a notification to the connection's subscribers. */
	public void sendNotification(BtsMessage notification) {
		connection.notifyListeners(notification);
	}

	/** Sets the local folder that stands for the BTS's files. */
	public void setFolder(File folder) {
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}

	/** The requests received so far, oldest first. */
	public List<BtsMessage> getRequests() {
		return requests;
	}

	boolean receive(BtsMessage request) {
		requests.add(request);
		Script script = scripts.get(request.getClass());
		if (script == null) {
			return true;
		}
		try {
			for (BtsMessage reply : script.reply(request.getId(), request)) {
				connection.deliver(reply);
			}
		} catch (Exception exception) {
			throw new IllegalStateException(exception);
		}
		return true;
	}
}
