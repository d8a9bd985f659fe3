package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.awt.event.ActionListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Base of the scenarios that collect tech-log files from the BTS: start() runs the scenario on a
 * task of its own, then cleans up.
 */
public abstract class AbstractTechLogScenario implements Scenario {

	protected Logger logger;
	protected BtsConnection connection;
	protected FileTransferContext reporter;
	protected String worker;
	protected String logFileName;
	protected File directory;
	protected List<TechLogData> logFiles;
	protected boolean enabled;
	protected ActionListener timeoutListener, waitListener;
	protected static int activeCount;
	protected BtsMessage.DestinationType origin = BtsMessage.DestinationType.BTS;
	protected int scenarioId;
	protected volatile boolean running, awaitingReply, receiving;
	/** The answer to a termination has come to the worker. */
	private volatile boolean answered;
	protected int retryCount;
	protected final Object lock = new Object();
	/** How long the loader may take to end, and the wait for the answer to a termination (ms). */
	protected long timeout = 60000L;
	protected final Map<Integer, WeakReference<LoaderThread>> pendingLoaders = new ConcurrentHashMap<Integer, WeakReference<LoaderThread>>();

	@Override
	public void start() {
		answered = false;
		new AsyncTask<Boolean>() {
			@Override
			protected Boolean doWork() {
				return runScenario();
			}

			@Override
			protected void cleanup() {
				AbstractTechLogScenario.this.cleanup();
			}
		}.start();
	}

	/** Runs the scenario on the task's thread. */
	protected abstract Boolean runScenario();

	/** Deletes the scenario on the BTS and marks it ended. */
	protected void cleanup() {
		connection.deleteScenario(scenarioId);
		running = false;
	}

	protected void logUnexpectedMessage(BtsMessage message) {
		logger.warn(message);
	}

	/**
	 * Handles a reply the scenario did not wait for: the answer to a termination wakes the waiting
	 * canceller; otherwise the reporter hears the error code, 87 for no reply, 28 for another reply.
	 * @return true when it was the answer to a termination
	 */
	protected boolean handleMessage(BtsMessage message) {
		if (awaitingReply) {
			synchronized (lock) {
				answered = true;
				lock.notify();
			}
			return true;
		}
		if (message instanceof ErrorMessage) {
			reporter.onError(((ErrorMessage) message).getErrorCode());
		} else if (message == null) {
			reporter.onError(87);
		} else {
			logUnexpectedMessage(message);
			reporter.onError(28);
		}
		return false;
	}

	/**
	 * Ends the scenario's loader, if any: after the files it was given when afterQueue, else at once.
	 */
	protected void stopLoader(LoaderThread loader, boolean afterQueue, int id) {
		pendingLoaders.remove(id);
		if (loader != null) {
			loader.finish(afterQueue, timeout);
		}
	}

	/**
	 * Waits, at most {@link #timeout}, for the BTS's answer to a termination: for the worker to take
	 * it while it receives, else by receiving it. The wait goes in short steps, so that it ends as
	 * soon as the worker has the answer or has ended, even if that was before the wait began.
	 */
	protected void awaitResponse() {
		long end = System.currentTimeMillis() + timeout;
		try {
			while (!answered && running && System.currentTimeMillis() < end) {
				if (receiving) {
					synchronized (lock) {
						if (!answered) {
							lock.wait(STEP_MS);
						}
					}
				} else if (connection.receiveFromBTS(scenarioId, STEP_MS) != null) {
					return;
				}
			}
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
		}
	}

	private static final long STEP_MS = 100;
}
