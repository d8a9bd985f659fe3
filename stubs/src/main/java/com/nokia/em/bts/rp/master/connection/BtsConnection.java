package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferFactory;
import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Replacement of the framework's channel to the BTS.
 */
public interface BtsConnection {

	/** Opens a scenario and gives its id. */
	int createScenario();

	/** Opens a scenario of the given kind and gives its id. */
	int createScenario(boolean flag);

	/** Sends a request to the BTS; true when it was handed on. */
	boolean sendToBTS(BtsMessage message);

	/** The next message the BTS sent to the scenario, or null after the connection's default wait. */
	BtsMessage receiveFromBTS(int scenarioId);

	/** The next message the BTS sent to the scenario, or null after the time-out. */
	BtsMessage receiveFromBTS(int scenarioId, long timeoutMs);

	/** Makes a waiting receive of the scenario return null. */
	void interruptScenario(int scenarioId);

	/** Drops the scenario and what was queued for it. */
	void deleteScenario(int scenarioId);

	/** Drops what was queued for the scenario so far. */
	void clearPreviousResponse(int scenarioId);

	void addConnectionInfoListener(ConnectionScenarioBase listener);

	void removeConnectionInfoListener(ConnectionScenarioBase listener);

	void subscribeNotification(NotificationListener listener);

	void unsubscribeNotification(NotificationListener listener);

	/** Adds a parser of the BTS's raw answers. */
	void addMessageFactory(ResponseParser parser);

	/** Sets the id of the BTS, as the BTS reported it. */
	void setBTSId(int btsId);

	/** The id of the BTS. */
	int getBTSId();

	/** True while the BTS can be reached. */
	boolean isBTSConnected();

	/** The address of this machine, from which the BTS fetches files. */
	String getLocalIPAddress();

	/** Transfers of files to and from the BTS. */
	FileTransferFactory getFileTransferFactory();
}
