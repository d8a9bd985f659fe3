/*
 * Sends the base station a GpsStartMessage built from value, the enabled flag and a source type,
 * and reports the reply through a ScenarioListener. start marks the scenario running and hands it
 * to a StartTask. execute opens a scenario id, sends the message, waits up to TIMEOUT_MS for the
 * reply and maps each kind of reply to onSuccess or a specific onFailure code. cancel interrupts
 * the same scenario id and sets cancelled, so a wait that ends with no reply leaves only a log
 * entry.
 */
package com.nokia.em.bts.coreasset.scenario.gpsmanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.GpsStartMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

import org.apache.log4j.Logger;

/**
 * This class will facilitate the Start and Stop the GPs process send message to
 * the BTS and receive response and pass the response to the listener.
 */
public class GpsStartScenario implements Scenario {
	int scenarioId;
	BtsConnection connection;
	private ScenarioListener listener;

	private boolean enabled;
	private boolean cancelled;
	private int value;

	boolean running;
	private Logger logger;

	private final static int TIMEOUT_MS = 60000;

	/**
	 * Defaults to BTS; only the five-argument constructor changes it, and its value goes into the
	 * GpsStartMessage.
	 */
	private BtsMessage.DestinationType sourceType = BtsMessage.DestinationType.BTS;

	public GpsStartScenario(BtsConnection connection, ScenarioListener listener,
            int value, boolean enabled) {
        logger = Logger.getLogger(this.getClass());
        this.connection = connection;
        this.listener = listener;
        this.value = value;
        this.enabled = enabled;
        running = false;
        if (GpsQueryScenario.counter != 0) CoreAssetFactory.snapshotEnabled = !CoreAssetFactory.snapshotEnabled;
    }

	public GpsStartScenario(BtsConnection connection, ScenarioListener listener,
            int value, boolean enabled, BtsMessage.DestinationType sourceType) {
	    // Runs the shared setup first, then replaces the default source type.
	    this(connection, listener, value, enabled);
	    this.sourceType = sourceType;
	}

	@Override
	public void start() {
		// running is never reset here, so an instance can run once; calling start again throws.
		if (running) {
			throw new IllegalStateException(strings[0]);
		}
		running = true;
		cancelled = false;
		(new StartTask(this)).start();
	}

	protected Object execute() {
		// Snapshot mode skips the exchange entirely and reports failure 85.
		if (CoreAssetFactory.isSnapshotMode()) {
			logger.debug(strings[4]);
			listener.onFailure(85);
			return null;
		}
		scenarioId = connection.createScenario();

		GpsStartMessage startMessage = new GpsStartMessage(scenarioId, value, enabled, sourceType);
		connection.sendToBTS(startMessage);

		BtsMessage resultMessage = connection.receiveFromBTS(scenarioId, TIMEOUT_MS);

		// An ErrorMessage carries both outcomes: isSuccess selects onSuccess, otherwise its error
		// code goes to onFailure.
		if (resultMessage instanceof ErrorMessage) {
			ErrorMessage error = (ErrorMessage) resultMessage;
			if (error.isSuccess()) {
				listener.onSuccess();
			} else {
				listener.onFailure(error.getErrorCode());
			}
		}
		else if (resultMessage instanceof RejectMessage) {
			// A RejectMessage is reported as failure 68 rather than falling into the generic
			// branch below.
			logger.debug(strings[2]);
			listener.onFailure(68);
		}
			else if (resultMessage != null) {
				// Any other non-null reply type becomes failure 28.
				logger.error(strings[3]);
				listener.onFailure(28);
			}
			else {
				// A null reply is only logged when cancel set the flag; otherwise it becomes
				// failure 87.
				if (cancelled) {
					logger.debug(strings[1]);
				} else {
					logger.debug(strings[5]);
					listener.onFailure(87);
				}
			}
		return null;
	}

	@Override
	public boolean cancel() {
		// Before start there is nothing to interrupt, and the method returns true either way.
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
		String encoded[] = { "", "", "", "", "", "" };
		String as[] = new String[6];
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
					key = '(';
					break;
				case 1:
					key = '_';
					break;
				case 2:
					key = '#';
					break;
				case 3:
					key = 'j';
					break;
				default:
					key = 'J';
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
