/*
 * Carries out reset attempts in a loop for a RetryingResetScenario; each attempt gets a fresh
 * scenario id, sends a ResetRequest and waits up to 480000 ms for a reply. With the flag clear, a
 * failed ErrorMessage raises the scenario's retryCount and, after a 10 second pause, is followed
 * by another attempt; once retryCount passes 2 the error code is reported and the loop ends. A
 * success, a reject (68) or any other reply or none (28) ends the loop after one listener call.
 * Snapshot mode reports 85 without sending. cleanup deletes the scenario id and resets retryCount
 * and running.
 */
package com.nokia.em.bts.coreasset.scenario.reset;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ResetRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

class RetryingResetTask extends AsyncTask
{
	final RetryingResetScenario outer;
	/**
	 * Overwritten by each attempt; cleanup deletes the value held when the loop ends.
	 */
	int scenarioId;

	private static final String[] messages = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	RetryingResetTask(RetryingResetScenario scenario)
	{
		outer = scenario;
	}

	/**
	 * Every path returns Boolean true, so the outcome reaches callers only through the listener
	 * calls.
	 */
	protected Object doWork()
	{
		// when the flag is set, handled responses fall through to the following checks
		boolean ignore = ResetScenario.ignoreFlag;
		if (CoreAssetFactory.isSnapshotMode())
		{
			outer.logger.debug(messages[2]);
			outer.listener.onResult(85);
			return Boolean.valueOf(true);
		}

		while (true)
		{
			// Stops before sending if retryCount is already above 2 when an iteration begins.
			if (outer.retryCount > 2)
			{
				break;
			}
			// Each attempt asks the connection for a new scenario id rather than reusing the
			// previous one.
			scenarioId = outer.connection.createScenario();
			ResetRequest resetRequest = new ResetRequest(scenarioId, outer.sessionId, outer.target);
			outer.connection.sendToBTS(resetRequest);
			BtsMessage btsMessage = outer.connection.receiveFromBTS(scenarioId, 480000L);
			if (btsMessage instanceof ErrorMessage)
			{
				ErrorMessage errorMessage = (ErrorMessage)btsMessage;
				if (!errorMessage.isSuccess())
				{
					// Example: failures raise retryCount to 1 and then 2, each followed by a
					// resend; the third failure makes it 3, the error code is reported and the
					// loop ends, giving at most three requests.
					outer.retryCount++;
					if (outer.retryCount > 2)
					{
						outer.listener.onResult(errorMessage.getErrorCode());
						if (!ignore)
						{
							break;
						}
					}
					try
					{
						// Waits 10000 ms before the next attempt; continue skips the success and
						// reject checks below.
						Thread.sleep(10000L);
						continue;
					}
					catch (InterruptedException e)
					{
						outer.logger.debug(messages[4], e);
						// If the sleep is interrupted, the next attempt is sent at once without
						// the delay.
						if (!ignore)
						{
							continue;
						}
					}
				}
				// With the flag clear, this is reached only for a successful ErrorMessage.
				outer.listener.onSuccess();
				if (!ignore)
				{
					break;
				}
			}
			if (btsMessage instanceof RejectMessage)
			{
				outer.listener.onResult(68);
				if (!ignore)
				{
					break;
				}
			}
			if (btsMessage != null)
			{
				outer.logger.debug(messages[1] + btsMessage.getClass() + messages[5]);
				if (ignore)
				{
					outer.logger.debug(messages[3]);
				}
			}
			else
			{
				outer.logger.debug(messages[3]);
			}
			// 28 covers both a reply of an unexpected type and no reply at all.
			outer.listener.onResult(28);
			if (!ignore)
			{
				break;
			}
		}
		return Boolean.valueOf(true);
	}

	@Override
	protected void cleanup()
	{
		outer.connection.deleteScenario(scenarioId);
		try
		{
			getResult();
		}
		catch (Exception exception)
		{
			outer.logger.error(messages[0], exception);
		}
		// Resetting the counter gives the next start a full set of three attempts.
		outer.retryCount = 0;
		outer.running = false;
	}

	/**
	 * Reverses the XOR obfuscation of a message literal.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length)
		{
			int mask;
			switch (index % 5)
			{
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 10;
					break;
				case 3:
					mask = 56;
					break;
				default:
					mask = 54;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		}
		return new String(chars).intern();
	}
}
