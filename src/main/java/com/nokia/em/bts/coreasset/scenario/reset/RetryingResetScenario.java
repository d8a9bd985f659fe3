/*
 * Provides a Scenario like ResetScenario, but it sends a ResetRequest carrying a Boolean session
 * value and its RetryingResetTask resends after a failed reply. retryCount and running are shared
 * with the task: the task raises retryCount for each failed attempt, and its cleanup resets both
 * fields. Cancel only logs and returns false.
 */
package com.nokia.em.bts.coreasset.scenario.reset;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.btstests.TestResultListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;

import org.apache.log4j.Logger;

public class RetryingResetScenario implements Scenario
{
	/**
	 * Passed unchanged into every ResetRequest the task sends.
	 */
	Boolean sessionId;
	private static final int maxRetries = 2;
	private static final int retryDelayMillis = 10000;
	/**
	 * Count of failed ErrorMessage replies in the current run; the task compares it with 2 and
	 * cleanup sets it back to 0.
	 */
	int retryCount;
	TestResultListener listener;
	BtsConnection connection;
	boolean running;

	/**
	 * Destination of each request; BTS unless the four-argument constructor replaces it.
	 */
	DestinationType target = DestinationType.BTS;
	Logger logger = Logger.getLogger(getClass());

	private static final String[] messages = {
		decode(""),
		decode(""),
		decode("")
	};

	public RetryingResetScenario(BtsConnection connection, TestResultListener listener, Boolean sessionId)
	{
		retryCount = 0;
		this.listener = listener;
		this.sessionId = sessionId;
		this.connection = connection;
		running = false;
		
		if (CoreAssetFactory.snapshotEnabled)
		{
			ResetScenario.ignoreFlag = !ResetScenario.ignoreFlag;
		}
		
	}

	public RetryingResetScenario(BtsConnection connection, TestResultListener listener, Boolean sessionId, DestinationType btsType)
	{
		// Delegates first so the listener, connection and counters are set before target is
		// overwritten.
		this(connection, listener, sessionId);
		this.target = btsType;
	}

	@Override
	public void start()
	{
		// Logs the listener before the running check, so the line also appears for a rejected
		// second start.
		logger.debug(messages[2] + listener);
		// running stays true until RetryingResetTask.cleanup clears it, so starting again before
		// then throws IllegalStateException.
		if (running)
		{
			throw new IllegalStateException(messages[1]);
		}
		else
		{
			running = true;
			new RetryingResetTask(this).start();
			return;
		}
	}

	@Override
	public boolean cancel()
	{
		// Always returns false; retries already in progress continue.
		logger.debug(messages[0]);
		return false;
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
					mask = 7;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 85;
					break;
				case 3:
					mask = 55;
					break;
				default:
					mask = 44;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		}
		return new String(chars).intern();
	}

}
