/*
 * Runs a reset of the connection's target (BTS by default) as a Scenario: start hands the work to
 * a background ResetTask, which reports the outcome to the TestResultListener. The running field
 * is set by start and cleared by the task's cleanup, so one scenario runs one reset at a time. A
 * scenarioId of -1 means none was supplied, and createMessage then builds the command without one.
 * Cancel is not supported.
 */
package com.nokia.em.bts.coreasset.scenario.reset;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ResetCommand;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.btstests.TestResultListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import org.apache.log4j.Logger;

/**
 * BTS reset.
 */
public class ResetScenario implements Scenario
{
	protected TestResultListener listener;
	protected BtsConnection connection;
	protected boolean running;
	/**
	 * -1 means no id was given; createMessage checks this value to choose the ResetCommand
	 * constructor.
	 */
	protected int scenarioId = -1;
	/**
	 * Destination of the reset; stays BTS unless a constructor taking a DestinationType replaces
	 * it.
	 */
	protected BtsMessage.DestinationType target = BtsMessage.DestinationType.BTS;
	Logger logger=Logger.getLogger(getClass());

	/**
	 * Index 0 is logged by cancel; index 1 is the text of the exception thrown when start is
	 * called twice.
	 */
	private static final String[] messages = {
		decode(""),
		decode("")
	};

	public ResetScenario(BtsConnection connection, TestResultListener listener)
	{
		this.listener = listener;
		this.connection = connection;
		running = false;
	}
	    	
	public ResetScenario(BtsConnection connection, TestResultListener listener, int scenarioId)
	{
		this.listener = listener;
		this.scenarioId = scenarioId;
		this.connection = connection;
		running = false;
		if (ignoreFlag)
		{
			CoreAssetFactory.snapshotEnabled = !CoreAssetFactory.snapshotEnabled;
		}
	}
	
	/**
	 * Delegates to the two-argument constructor, so scenarioId stays -1 and the command is built
	 * without it.
	 */
	public ResetScenario(BtsConnection connection, TestResultListener listener, BtsMessage.DestinationType btsType) 
	{
		this(connection, listener);
		this.target = btsType;
	}

	/**
	 * Delegates first so the id is stored before target is overwritten.
	 */
	public ResetScenario(BtsConnection connection, TestResultListener listener, int scenarioId, BtsMessage.DestinationType btsType) 
	{
		this(connection, listener, scenarioId);
		this.target = btsType;
	}
	
	/**
	 * newScenarioId is the id ResetTask has just obtained from the connection; the stored
	 * scenarioId is added as a second argument only when one was given at construction.
	 */
	protected ResetCommand createMessage(int newScenarioId)
	{
		if (scenarioId == -1)
		{
			return new ResetCommand(newScenarioId, target);
		}
		return new ResetCommand(newScenarioId, scenarioId, target);
	}

	@Override
	public void start()
	{
		// running stays true until ResetTask.cleanup clears it, so a second start before then
		// throws IllegalStateException.
		if (running)
		{
			throw new IllegalStateException(messages[1]);
		}
		else
		{
			running = true;
			new ResetTask(this).start();
			return;
		}
	}

	@Override
	public boolean cancel()
	{
		// Always returns false; the task already running is not stopped.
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
			// The mask repeats every five positions, so index 5 uses the same mask as index 0 and
			// index 7 the same as index 2.
			switch (index % 5)
			{
				case 0:
					mask = 39;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 74;
					break;
				case 3:
					mask = 67;
					break;
				default:
					mask = 108;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		}
		// Interning makes equal texts share one String instance.
		return new String(chars).intern();
	}

	/**
	 * Static, so it is shared by every scenario and task in this package; both task classes read
	 * it once at the start of doWork.
	 */
	public static boolean ignoreFlag = false;
}
