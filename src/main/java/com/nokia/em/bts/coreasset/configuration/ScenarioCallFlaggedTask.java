package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.BuildFlags;
import com.nokia.em.bts.coreasset.message.ScenarioMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

class ScenarioCallFlaggedTask extends AsyncTask {
    final Reporter reporter;
    private final Callback listener;

    ScenarioCallFlaggedTask(final Reporter reporter, final Callback listener) {
        this.reporter = reporter;
        this.listener = listener;
    }

    protected Object performRequest() {
        if (CoreAssetFactory.isSnapshotMode()) {
            reporter.logger.debug(strings[0]);
            listener.onFailure(85);
            return false;
        }

        int scenarioId = reporter.connection.createScenario(true);
        ScenarioMessage request = new ScenarioMessage(scenarioId, reporter.createRequest(), 56, 13);
        reporter.connection.sendToBTS(request);

        BtsMessage response = reporter.connection.receiveFromBTS(scenarioId);
        if (response instanceof ErrorMessage) {
            ErrorMessage errorResponse = (ErrorMessage) response;
            if (!errorResponse.isOk()) {
                listener.onError(errorResponse.getErrorCode());
                reporter.connection.deleteScenario(scenarioId);
                return false;
            } else {
                listener.onAck();
                response = reporter.connection.receiveFromBTS(scenarioId);
                if (response instanceof BuildFlags) {
                    int status = ((BuildFlags) response).getStatus();
                    reporter.connection.deleteScenario(scenarioId);
                    if (status != 36) {
                        reporter.refreshState();
                        listener.onFailure(status);
                        return false;
                    } else {
                        // we are done here ...
                        return true;
                    }
                }
            }
        }

        reporter.connection.deleteScenario(scenarioId);
        reporter.refreshState();
        if (response == null) {
            listener.onFailure(87);
            return false;
        } else {
            listener.onFailure(28);
            return false;
        }
    }

    @Override
    protected void onComplete() {
        try {
            reporter.refreshState();
            if ((Boolean) getResult()) {
                listener.onSuccess();
            }
        } catch (Exception ex) {
            reporter.logger.error(strings[1], ex);
            listener.onFailure(30);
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
			do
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
			} while(index < length);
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
