package com.nokia.em.bts.rp.master.tool;

import org.apache.log4j.Logger;

/**
 * Replacement of the framework's background task: start() runs doWork() on a thread of its own,
 * then cleanup().
 */
public abstract class AsyncTask<T> {

	private volatile T result;

	protected abstract T doWork() throws Exception;

	/** Called on the task's thread once doWork() has ended, however it ended. */
	protected void cleanup() {
	}

	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					result = doWork();
				} catch (Exception exception) {
					Logger.getLogger(AsyncTask.this.getClass()).error("task failed", exception);
				} finally {
					cleanup();
				}
			}
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	/** What doWork() returned, null before it has ended. */
	public T getResult() {
		return result;
	}

	/** Sleeps, giving up early when interrupted. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
		}
	}
}
