/*
 * Runs one request and reply exchange with the BTS as an AsyncTask and reports the outcome to a
 * Callback. doWork creates a scenario on the reporter's btsConnection, sends a ScenarioMessage
 * built from reporter.createRequest(), and waits first for an ErrorMessage acknowledgement and
 * then, once accepted, for a BuildFlags reply whose status 36 counts as success. Every path that
 * created a scenario deletes it and reports any failure code through the listener. cleanup then
 * refreshes the reporter's state and calls onSuccess only when the task's Boolean result is true.
 */
package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.BuildFlags;
import com.nokia.em.bts.coreasset.message.ScenarioMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

class ScenarioCallFlaggedTask extends AsyncTask {
    final CoreAssetSettings reporter;
    private final Callback listener;

    ScenarioCallFlaggedTask(final CoreAssetSettings reporter, final Callback listener) {
        this.reporter = reporter;
        this.listener = listener;
    }

    protected Object doWork() {
        // In snapshot mode no scenario is created: the listener gets error 85 and the task yields
        // false.
        if (CoreAssetFactory.isSnapshotMode()) {
            reporter.log.debug(strings[0]);
            listener.onError(85);
            return false;
        }

        // Unlike ScenarioCallTask, this creates the scenario with createScenario(true) and sends
        // 13 rather than 12 as the request's last argument.
        int scenarioId = reporter.btsConnection.createScenario(true);
        ScenarioMessage request = new ScenarioMessage(scenarioId, reporter.createRequest(), 56, 13);
        reporter.btsConnection.sendToBTS(request);

        BtsMessage response = reporter.btsConnection.receiveFromBTS(scenarioId);
        if (response instanceof ErrorMessage) {
            ErrorMessage errorResponse = (ErrorMessage) response;
            // A negative acknowledgement passes the BTS error code straight to onRejected and ends
            // the task.
            if (!errorResponse.isSuccess()) {
                listener.onRejected(errorResponse.getErrorCode());
                reporter.btsConnection.deleteScenario(scenarioId);
                return false;
            } else {
                listener.onAccepted();
                response = reporter.btsConnection.receiveFromBTS(scenarioId);
                if (response instanceof BuildFlags) {
                    int status = ((BuildFlags) response).getStatus();
                    reporter.btsConnection.deleteScenario(scenarioId);
                    // Any status other than 36 is forwarded as the error code, so a status of 40
                    // leads to onError(40).
                    if (status != 36) {
                        reporter.refreshState();
                        listener.onError(status);
                        return false;
                    } else {
                        // we are done here ...
                        return true;
                    }
                }
            }
        }

        // Reached when a reply is missing or of an unexpected type; for example, an accepted
        // request followed by a non-BuildFlags reply ends with onError(28), while a null reply
        // gives 87.
        reporter.btsConnection.deleteScenario(scenarioId);
        reporter.refreshState();
        if (response == null) {
            listener.onError(87);
            return false;
        } else {
            listener.onError(28);
            return false;
        }
    }

    @Override
    protected void cleanup() {
        try {
            reporter.refreshState();
            // If the result is null, unboxing throws, so the catch logs it and reports error 30.
            if ((Boolean) getResult()) {
                listener.onSuccess();
            }
        } catch (Exception ex) {
            reporter.log.error(strings[1], ex);
            listener.onError(30);
        }
    }


    private static final String[] strings;

	static
	{
		String decoded[] = new String[2];
		String target[] = decoded;
		int slot = 0;
		String encoded = "";
		int pass = -1;
		while(true)
		{
			char chars[] = encoded.toCharArray();
			int length = chars.length;
			int index = 0;
			// each character is XORed with a repeating five-value key
			while (index < length)
			{
				int key;
				switch(index % 5)
				{
				case 0:
					key = 16;
					break;

				case 1:
					key = 90;
					break;

				case 2:
					key = 88;
					break;

				case 3:
					key = 118;
					break;

				default:
					key = 100;
					break;
				}
				chars[index] = (char)(chars[index] ^ key);
				index++;
			}
			target[slot] = new String(chars).intern();
			if(pass == 0)
				break;
			target = decoded;
			slot = 1;
			encoded = "";
			pass = 0;
		}
		strings = decoded;
	}
}
