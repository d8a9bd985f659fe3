/*
 * Stops one configuration on the BTS as an asynchronous task, in the same way as StartTask. doWork
 * maps the priority to a change type, sends request code 13 addressed to the BTS destination and
 * reads up to two replies in one scenario: an ErrorMessage that accepts or rejects the request,
 * then a BuildFlags status. cleanup waits for the hardware model and calls onSuccess only when
 * doWork returned true.
 */
package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.BtsRequest;
import com.nokia.em.bts.coreasset.message.BuildFlags;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Actual implementation of the stop task.
 */
class StopTask extends AsyncTask {

	private final Callback listener;

	private final int intPriority;

	final CoreAssetConfiguration parent;

	private static final String[] strings;

	static {
		// Three messages: the snapshot-mode log, the bad-priority exception and the cleanup error
		// log.
		strings = new String[] { decode(""), decode(""), decode("") };
	}

	/**
	 * Decodes a stored string by xor-ing each character with a rotating key.
	 */
	private static String decode(String encoded) {
		// Same XOR scheme as the other decoders, with this class's own five keys.
		char[] tempCharArray = encoded.toCharArray();
		int stringIndex = 0;
		while (stringIndex < tempCharArray.length) {
			int key;
			switch (stringIndex % 5) {
			case 0:
				key = 0x24;
				break;
			case 1:
				key = 0x2d;
				break;
			case 2:
				key = 0x74;
				break;
			case 3:
				key = 0x71;
				break;
			default:
				key = 0x2f;
			}
			tempCharArray[stringIndex] = (char) (tempCharArray[stringIndex] ^ key);
			stringIndex++;
		}
		return new String(tempCharArray).intern();
	}

	/**
	 * Creates stop task.
	 * 
	 * @param parent
	 *            Parent is the configuration
	 * @param listener
	 *            Listener which is informed about the result
	 * @param intPriority
	 *            Priority which selects the change type
	 */
	StopTask(CoreAssetConfiguration parent, Callback listener, int intPriority) {
		this.parent = parent;
		this.listener = listener;
		this.intPriority = intPriority;
	}

	@Override
	protected Object doWork() {
		// In snapshot mode nothing is sent and the listener gets error 85.
		if (CoreAssetFactory.isSnapshotMode()) {
			parent.logger.debug(strings[0]);
			listener.onError(85);
			return false;
		}
		int scenarioId = parent.btsConnection.createScenario();
		int changeType;

		// Same mapping as the start task: 49 to 69, 50 to 32 and 63 to 70, and any other priority
		// throws.
		if (intPriority == 49) {
			changeType = 69;
		} else if (intPriority == 50) {
			changeType = 32;
		} else if (intPriority == 63) {
			changeType = 70;
		} else {
			throw new IllegalArgumentException(strings[1] + intPriority);
		}

		BtsRequest request = new BtsRequest(scenarioId,
				parent.getConfigId(), 13, changeType, BtsMessage.DestinationType.BTS);
		parent.btsConnection.sendToBTS(request);

		// Waits until response is received
		BtsMessage response = parent.btsConnection.receiveFromBTS(scenarioId);

		if (response instanceof ErrorMessage) {
			ErrorMessage errorMessage = (ErrorMessage) response;

			if (errorMessage.isSuccess()) {
				listener.onAccepted();

				// Second response of the same scenario
				response = parent.btsConnection.receiveFromBTS(scenarioId);
				
				if (response instanceof BuildFlags) {
					BuildFlags reconfResp = (BuildFlags) response;
					int error = reconfResp.getStatus();

					parent.btsConnection.deleteScenario(scenarioId);

					// On status 36 the method returns at once; the hardware wait for that case
					// happens in cleanup.
					if (error == 36) {
						return true;
					}
					// Any other status is reported unchanged once the hardware model is ready.
					parent.waitForHardware();
					listener.onError(error);
					return false;
				}
			} else { // When unsuccessful
				listener.onRejected(errorMessage.getErrorCode());
				parent.btsConnection.deleteScenario(scenarioId);
				return false;
			}
		}

		// Missing or unexpected replies end here: a null reply, first or second, gives 87 and any
		// other unexpected reply gives 28.
		parent.btsConnection.deleteScenario(scenarioId);
		parent.waitForHardware();

		// Error
		if (response == null) {
			listener.onError(87);
		} else { // unknown reason, error
			listener.onError(28);
		}
		return false;
	}

	@Override
	protected void cleanup() {
		try {
			parent.waitForHardware();
			// Waits for the hardware again even if doWork already did; any exception in the wait
			// or the Boolean cast is logged and reported as error 30.
			if ((Boolean) getResult()) {
				listener.onSuccess();
			}
		} catch (Exception e) {
			parent.logger.error(strings[2], e);
			listener.onError(30);
		}
	}
}
