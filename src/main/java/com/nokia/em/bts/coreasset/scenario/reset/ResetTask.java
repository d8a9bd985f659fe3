/*
 * Performs a single reset exchange for a ResetScenario off the caller's thread: it creates a
 * scenario id on the connection, sends the command from ResetScenario.createMessage and waits up
 * to 480000 ms for a reply. With the flag clear, a failed ErrorMessage reports its error code, a
 * successful one calls onSuccess, a RejectMessage reports 68, and any other reply or none reports
 * 28. In snapshot mode nothing is sent and 85 is reported. cleanup deletes the scenario id and
 * clears the scenario's running flag so it can be started again.
 */
package com.nokia.em.bts.coreasset.scenario.reset;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ResetCommand;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

class ResetTask extends AsyncTask
{
	final ResetScenario outer;
	/**
	 * Stored as a field so cleanup can delete it; it stays 0 when doWork returns in snapshot mode
	 * before an id is created.
	 */
	int scenarioId;

	private static final String[] messages = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	ResetTask(ResetScenario scenario)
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
		// Snapshot mode skips the connection entirely: no scenario is created and no command is
		// sent.
		if (CoreAssetFactory.isSnapshotMode())
		{
			outer.logger.debug(messages[0]);
			outer.listener.onResult(85);
			return Boolean.valueOf(true);
		}
		
		BtsMessage btsmessage;
		scenarioId = outer.connection.createScenario();
		ResetCommand resetCommand = outer.createMessage(scenarioId);
		outer.connection.sendToBTS(resetCommand);
		// The timeout is 480000 ms, i.e. 8 minutes; a null result is treated below as no reply.
		btsmessage = outer.connection.receiveFromBTS(scenarioId, 480000L);
		if (btsmessage instanceof ErrorMessage)
		{
			ErrorMessage errorMessage = (ErrorMessage)btsmessage;
			if (!errorMessage.isSuccess())
			{
				outer.listener.onResult(errorMessage.getErrorCode());
				if (!ignore)
				{
					return Boolean.valueOf(true);
				}
			}
			outer.listener.onSuccess();
			if (!ignore)
			{
				return Boolean.valueOf(true);
			}
		}
		if (btsmessage instanceof RejectMessage)
		{
			outer.listener.onResult(68);
			if (!ignore)
			{
				return Boolean.valueOf(true);
			}
		}
		// With the flag clear, this is reached only when the reply is neither an ErrorMessage nor
		// a RejectMessage.
		if (btsmessage != null)
		{
			outer.logger.debug(messages[1] + btsmessage.getClass() + messages[3]);
			if (ignore)
			{
				outer.logger.debug(messages[2]);
			}
		}
		else
		{
			outer.logger.debug(messages[2]);
		}
		// 28 is reported both for a reply of an unexpected type and for no reply at all.
		outer.listener.onResult(28);
		return Boolean.valueOf(true);
	}

	@Override
	protected void cleanup()
	{
		outer.connection.deleteScenario(scenarioId);
		try
		{
			// Any exception from getResult is logged rather than rethrown, so the running flag
			// below is still cleared.
			getResult();
		}
		catch (Exception exception)
		{
			outer.logger.error(messages[4], exception);
		}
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
					mask = 3;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 121;
					break;
				default:
					mask = 115;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		}
		return new String(chars).intern();
	}
}
