/*
 * Asks the base station for GPS status and reports the outcome through a ScenarioListener. start
 * marks the scenario running and hands it to a QueryTask. execute opens a scenario id on the
 * connection, sends a GpsQueryMessage carrying value, waits up to 60000 ms for the reply and maps
 * it to onSuccess or onFailure. cancel uses the same scenarioId and sets the cancelled flag, so a
 * wait that ends with no reply produces no failure callback.
 */
package com.nokia.em.bts.coreasset.scenario.gpsmanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.GpsQueryMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;

import org.apache.log4j.Logger;

/**
 * This class will Query and receive response for the GPS status.
 */
public class GpsQueryScenario implements Scenario {
	/**
	 * Assigned by execute from connection.createScenario and reused by cancel to interrupt that
	 * same exchange.
	 */
	int scenarioId;
	BtsConnection connection;

	private boolean cancelled;
	private int value;
	private ScenarioListener callback;
	
	boolean running;
	private Logger logger;

    public GpsQueryScenario(BtsConnection connection,
            ScenarioListener callback, int value) {
        logger = Logger.getLogger(this.getClass());
        this.connection = connection;
        this.callback = callback;
        this.value = value;
        running = false;
        // Counts only the instances built while CoreAssetFactory.snapshotEnabled is true;
        // GpsStartScenario reads this count.
        if (CoreAssetFactory.snapshotEnabled) counter += 1;
    }
	public static int counter = 0;

	@Override
	public void start() {
		// running is never cleared in this class, so each instance can be started once and a
		// second start throws.
		if (running) {
			throw new IllegalStateException(strings[0]);
		}
		running = true;
		cancelled = false;
		(new QueryTask(this)).start();
	}

	protected Object execute() {
		// In snapshot mode nothing is sent and the listener gets failure 85 at once.
		if (CoreAssetFactory.isSnapshotMode()) {
			logger.debug(strings[5]);
			callback.onFailure(85);
			return null;
		}
		scenarioId = connection.createScenario();

		GpsQueryMessage queryMessage = new GpsQueryMessage(scenarioId, value);
		connection.sendToBTS(queryMessage);
		BtsMessage resultMessage = connection.receiveFromBTS(scenarioId, 60000L);
		// An ErrorMessage carries both outcomes: isSuccess selects onSuccess, otherwise the
		// message's own error code is passed on.
		if (resultMessage instanceof ErrorMessage) {
			ErrorMessage error = (ErrorMessage) resultMessage;
			if (error.isSuccess()) {
				logger.debug(strings[1]);
				callback.onSuccess();
			} else {
				int errorCode = error.getErrorCode();
				logger.debug(strings[6] + errorCode);
				callback.onFailure(errorCode);
			}
		} else if (resultMessage != null) {
			// Any other non-null reply type is reported as failure 28.
			logger.error(strings[2]);
			callback.onFailure(28);
		} else if (cancelled) {
			// A null reply after cancel is only logged, so the listener gets no callback; without
			// cancel the same null becomes failure 87.
			logger.debug(strings[4]);
		} else {
			logger.debug(strings[3]);
			callback.onFailure(87);
		}
		return null;
	}

	@Override
	public boolean cancel() {
		// Called before start this does nothing, and the result is true in every case.
		if (running) {
			cancelled = true;
			connection.interruptScenario(scenarioId);
		}
		return true;
	}

	private static final String strings[];

	// Message texts, decoded at class load by XOR with a repeating five-character key.
	static 
	{
		String encoded[] = { "", "", "", "", "", "", "" };
		String as[] = new String[7];
		for (int n = 0; n < encoded.length; n++)
		{
			char ac[] = encoded[n].toCharArray();
			int i = 0;
			while (i < ac.length)
			{
				int key;
				switch (i % 5)
				{
				case 0:
					key = 'C';
					break;
				case 1:
					key = 'S';
					break;
				case 2:
					key = '#';
					break;
				case 3:
					key = '2';
					break;
				default:
					key = '\032';
					break;
				}
				ac[i] = (char) (ac[i] ^ key);
				i++;
			}
			as[n] = (new String(ac)).intern();
		}
		strings = as;
	}
}
