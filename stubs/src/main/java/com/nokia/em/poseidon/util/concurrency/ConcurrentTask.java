package com.nokia.em.poseidon.util.concurrency;

/**
 * Replacement of the platform's task run by a thread of its caller.
 */
public abstract class ConcurrentTask implements Runnable {

	public abstract void run();
}
