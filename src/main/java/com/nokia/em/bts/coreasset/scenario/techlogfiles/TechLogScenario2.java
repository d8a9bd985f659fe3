package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.util.List;

import org.apache.log4j.Logger;

import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Base of a scenario that opens a scenario on the BTS, to be stopped by a command. start() runs
 * {@link #execute()} in the background; one run at a time.
 */
public abstract class TechLogScenario2 implements Scenario {

	protected BtsConnection connection;
	protected String stopCmd;
	protected BtsMessage.DestinationType destinationType = BtsMessage.DestinationType.BTS;
	protected List<Integer> ids;
	protected Logger log = Logger.getLogger(getClass());
	private boolean running = false;

	protected TechLogScenario2(BtsConnection connection, String stopCmd) {
		this.connection = connection;
		this.stopCmd = stopCmd;
	}

	@Override
	public synchronized void start() {
		if (running) {
			throw new IllegalStateException();
		}
		running = true;
		new RunTask(this).start();
	}

	/** The scenario's id is known to its run only: it cannot be cancelled. */
	@Override
	public boolean cancel() {
		return false;
	}

	protected abstract Object execute();

	private synchronized void setRunning(boolean running) {
		this.running = running;
	}

	static class RunTask extends AsyncTask {
		final TechLogScenario2 owner;

		RunTask(TechLogScenario2 owner) {
			this.owner = owner;
		}

		@Override
		protected Object doWork() {
			return owner.execute();
		}

		@Override
		protected void cleanup() {
			owner.setRunning(false);
		}
	}
}
