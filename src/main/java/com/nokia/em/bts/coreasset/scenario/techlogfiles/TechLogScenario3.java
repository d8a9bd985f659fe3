/*
 * Runs one scenario against a base station over a BtsConnection on a background task. start()
 * checks and sets the running flag under the object's lock, then launches a CleanupTask whose
 * doWork() calls execute(). execute() either reports fixed statuses in snapshot mode or creates a
 * scenario, sends the create request and turns the reply type into reporter statuses, polling for
 * progress while running. cancel() clears the flag and sends a stop request. cleanup() clears the
 * flag and deletes the scenario, so running, scenarioId and connection are shared between the
 * caller's thread and the task.
 */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CreateScenarioRequest;
import com.nokia.em.bts.coreasset.message.ProgressMessage;
import com.nokia.em.bts.coreasset.message.ScenarioAckMessage;
import com.nokia.em.bts.coreasset.message.StopScenarioRequest;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import org.apache.log4j.Logger;

public class TechLogScenario3 implements Scenario{
	BtsConnection connection;
	private StatusReporter reporter;
	private boolean running = false;
	/**
	 * Log and exception texts, looked up by position and filled once when the class loads.
	 */
	private static final String[] STRINGS;

	static
	{
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			STRINGS[i] = decode(encoded[i]);
		}
	}

	// Reverses the XOR scrambling of the stored texts
	private static String decode(String text)
	{
		// Each character is XORed with one of five masks chosen by its index mod 5; index 7 gives
		// 7 % 5 = 2 and mask 75. Applying the same masks again restores the input.
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 109;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 75;
					break;
				case 3:
					mask = 77;
					break;
				default:
					mask = 89;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	/**
	 * The lock makes the check and the set one step, so a second start() while running throws
	 * instead of launching another task.
	 */
	@SuppressWarnings("finally")
	@Override
	public synchronized void start()
	{
		try
		{
			logger.trace(STRINGS[1]);
			if ( isRunning())
			{
				logger.debug(STRINGS[0]);
				throw new IllegalStateException(STRINGS[2]);
			}
		}
		finally
		{
		}

		// The flag is set before the task starts, so the polling loop in execute() sees it as
		// true.
		setRunning(true);
		new CleanupTask ( this).start();
	}
	
	int scenarioId;
	/**
	 * Wait per progress poll; the loop checks the flag again after each receive returns.
	 */
	private final int timeoutMs = 5000;
	private BtsMessage.DestinationType entityType = BtsMessage.DestinationType.BTS;

	/**
	 * Runs on the task thread and returns true on every path.
	 */
	protected Object execute()
	{
		try
		{
			logger.debug(STRINGS[9]);
			// This path creates no scenario, so scenarioId keeps its previous value (0 for a new
			// object), and cleanup() still passes it to deleteScenario().
			if ( CoreAssetFactory.isSnapshotMode())
			{
				logger.debug(STRINGS[7]);
				reporter.setStatus(-1+86);	
				reporter.updateStatus(-1+86);	
				return true;
			}
		}
		finally
		{
		}
		// Send the message to create scenario
		scenarioId = connection.createScenario();
		// The id is obtained first so the reply can be matched to this scenario.
		connection.sendToBTS(new CreateScenarioRequest(scenarioId, entityType));
		BtsMessage response = connection.receiveFromBTS(scenarioId, 60000);
		// Handle the response from the BTS
		if (response instanceof ScenarioAckMessage)
		{
			ScenarioAckMessage ack = (ScenarioAckMessage)response;
			logger.debug(STRINGS[5]);
			reporter.setStatus(ack.getStatus());
			reporter.updateStatus(ack.getCurrentStatus());
			// Only cancel() ends this loop; replies that are not ProgressMessage, null included,
			// are ignored.
			while (isRunning())
			{
				// Poll the BTS for progress while the scenario is running.
				response = connection.receiveFromBTS(scenarioId, timeoutMs);
				if (response instanceof ProgressMessage)
				{
					ProgressMessage progress = (ProgressMessage)response;
					reporter.updateStatus(progress.getStatus());
				}
			}
		} 
		else if (response instanceof ErrorMessage)
		{
			logger.debug(STRINGS[4]);
			reporter.setStatus(((ErrorMessage)response).getErrorCode());
			reporter.updateStatus(((ErrorMessage)response).getErrorCode());
		} 
		else if (response instanceof RejectMessage)
		{
			logger.debug(STRINGS[8]);
			reporter.setStatus(-1+69);
			reporter.updateStatus(-1+69);
		}
		else
		{
			logger.debug(STRINGS[6]);
			reporter.setStatus(-1+29);
			reporter.updateStatus(-1+29);
		}
		logger.debug(STRINGS[10]);
		return true;
	}		
	@Override
	public boolean cancel()
	{
		// The flag is cleared before the stop request so the polling loop exits at its next check.
		setRunning(false);
		logger.debug(STRINGS[3]);
		connection.sendToBTS(new StopScenarioRequest(scenarioId));
		return true;
	}
	
	/**
	 * Synchronized so a write from cancel() is seen by the task thread.
	 */
	private synchronized void setRunning(boolean running)
	{
		this.running = running;
	}
	
	protected synchronized boolean isRunning()
	{
		return this.running;
	}

	
	public TechLogScenario3(BtsConnection connection, StatusReporter reporter) {
		this.connection = connection;
		this.reporter = reporter;
	}

	/**
	 * Uses the runtime class, so subclasses log under their own name.
	 */
	Logger logger = Logger.getLogger(getClass());

	public TechLogScenario3(BtsConnection connection, StatusReporter reporter,
			BtsMessage.DestinationType entityType) {
		this ( connection, reporter);
		this.entityType = entityType;
	}
	
	public BtsMessage.DestinationType getEntityType() {
		return entityType;
	}

	public void setEntityType(BtsMessage.DestinationType entityType) {
		this.entityType = entityType;
	}

	/**
	 * doWork() hands off to the owner, and cleanup() resets the owner so start() can succeed
	 * again.
	 */
	static class CleanupTask extends AsyncTask
	{
		/**
		 * Uses this class's own mask set, not the outer decode().
		 */
		private static final String FINISH_LOG_TEXT = decode("");
		final TechLogScenario3 owner;
		CleanupTask(TechLogScenario3 owner) {
			super();
			this.owner = owner;
		}

		// Reverses the XOR scrambling of the stored text
		private static String decode(String text)
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 5)
				{
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 50;
						break;
					case 2:
						mask = 64;
						break;
					case 3:
						mask = 16;
						break;
					default:
						mask = 87;
						break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			return new String(chars).intern();
		}

		protected Object doWork()
		{
			return owner.execute();
		}
		
		@Override
		protected void cleanup()
		{
			owner.logger.debug(FINISH_LOG_TEXT);
			owner.setRunning ( false);
			owner.connection.deleteScenario(owner.scenarioId);
		}
	}
	
}
