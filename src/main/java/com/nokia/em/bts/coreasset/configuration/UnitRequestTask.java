/*
 * Asks the BTS for one unit on a background task and reports the outcome to that unit's listeners.
 * In snapshot mode no message is sent, and each current listener receives failure code 85.
 * Otherwise the task opens a scenario on the owner's connection, sends a UnitRequestMessage and
 * waits for the reply on that scenario. It then deletes the scenario, updates the unit on success
 * and calls onSuccess or onFailure. The Boolean result tells whether the request succeeded.
 */
package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.UnitRequestMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import java.util.Vector;

class UnitRequestTask extends AsyncTask {
	private final int unitId;
	final BTSConfigurationManagerImpl owner;

	UnitRequestTask(BTSConfigurationManagerImpl configuration, int id) {
		owner = configuration;
		unitId = id;
	}

	/**
	 * Requests the unit from the BTS and reports the outcome to the unit's listeners.
	 */
	@SuppressWarnings("unchecked")
	protected Object doWork() {
		if (CoreAssetFactory.isSnapshotMode()) {
			owner.logger.debug(str(0));
			final ConfigurationUnit existingUnit = owner.getUnit(unitId);
			if (existingUnit != null) {
				// Iterating over a clone keeps the loop unaffected if a listener changes the
				// observer list during its callback.
				for (final ConfigurationListener listener : (Vector<ConfigurationListener>) existingUnit.getObservers().clone()) {
					listener.onFailure(85);
				}
			}
			return true;
		}
		ConfigurationUnit existingUnit = owner.getUnit(unitId);
		if (existingUnit != null) {
			// The listener snapshot is taken before the round trip, so listeners added while
			// waiting for the reply are not notified.
			final Vector<ConfigurationListener> copyOfListeners = (Vector<ConfigurationListener>) existingUnit.getObservers().clone();
			final int scenarioId = owner.btsConnection.createScenario();
			final UnitRequestMessage msg = new UnitRequestMessage(scenarioId, unitId);
			owner.btsConnection.sendToBTS(msg);
			final BtsMessage message = owner.btsConnection.receiveFromBTS(scenarioId);
			// The scenario is removed as soon as the reply arrives, before the reply is examined,
			// so every path releases it.
			owner.btsConnection.deleteScenario(scenarioId);
			// Only an ErrorMessage counts as a reply. Its success flag chooses between updateUnit
			// followed by onSuccess, or its error code. Any other reply, including null, gives
			// failure code 28.
			if (message instanceof ErrorMessage) {
				ErrorMessage em = (ErrorMessage) message;
				if (!em.isSuccess()) {
					for (final ConfigurationListener listener : copyOfListeners) {
						listener.onFailure(em.getErrorCode());
					}
					return false;
				}
				owner.updateUnit(unitId);
				for (final ConfigurationListener listener : copyOfListeners) {
					listener.onSuccess();
				}
				return true;
			}
			for (final ConfigurationListener listener : copyOfListeners) {
				listener.onFailure(28);
			}
			return false;
		}
		// For an unknown unit nothing is sent and no listener is called.
		owner.logger.debug(str(1) + unitId + str(2));
		return false;
	}

	private static final String[] strings;
	static {
		// key moves from -1 through 0 to 1 and fills local[0], local[1] and local[2]. It stops at
		// key 1, so all three slots are set.
		final String[] local = new String[3];
		int inx = 0;
		int key = -1;
		String current = "";
		boolean finished = false;
		while (!finished) {
			final char[] out = current.toCharArray();
			int pos = 0;
			while (out.length > pos) {
				char ch = out[pos];
				int alph;
				switch (pos % 5) {
				case 0:
					alph = 1;
					break;
				case 1:
					alph = 97;
					break;
				case 2:
					alph = 66;
					break;
				case 3:
					alph = 86;
					break;
				default:
					alph = 27;
				}
				out[pos] = (char) (ch ^ alph);
				++pos;
			}
			final String value = new String(out).intern();
			switch (key) {
			case 1:
				local[inx] = value;
				finished = true;
				break;
			default:
				local[inx] = value;
				current = "";
				inx++;
				key++;
			}
		}
		strings = local;
	}

	private static String str(int i) {
		return strings[i];
	}
}
