package com.nokia.em.poseidon.util.timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement of the platform's timer: it calls a listener's actionPerformed after a delay.
 */
public final class TimerService {

	private static final TimerService instance = new TimerService();

	private final Timer timer = new Timer(getClass().getSimpleName(), true);
	private final Map<ActionListener, TimerTask> tasks = new ConcurrentHashMap<ActionListener, TimerTask>();

	private TimerService() {
	}

	public static TimerService getInstance() {
		return instance;
	}

	/** Calls the listener once after delayMs; a listener already scheduled is rescheduled. */
	public void schedule(ActionListener listener, long delayMs) {
		schedule(listener, delayMs, false, 1);
	}

	/**
	 * Calls the listener once after delayMs or, when repeating, every delayMs until it has been
	 * called the given number of times. A listener already scheduled is rescheduled.
	 */
	public void schedule(final ActionListener listener, long delayMs, final boolean repeat, final int times) {
		TimerTask task = new TimerTask() {
			private int calls;

			public void run() {
				listener.actionPerformed(new ActionEvent(TimerService.this, ActionEvent.ACTION_PERFORMED, null));
				if (!repeat || ++calls >= times) {
					tasks.remove(listener, this);
					cancel();
				}
			}
		};
		cancel(listener);
		tasks.put(listener, task);
		if (repeat) {
			timer.schedule(task, delayMs, delayMs);
		} else {
			timer.schedule(task, delayMs);
		}
	}

	/** Calls the listener count times, delayMs apart. */
	public void schedule(ActionListener listener, long delayMs, int count) {
		schedule(listener, delayMs, true, count);
	}

	/**
	 * Calls the listener first at firstTime (ms since the epoch) then, when repeating, every periodMs
	 * (at a fixed rate or with a fixed delay) until it has been called count times, 0 for no limit.
	 */
	public void schedule(long firstTime, final ActionListener listener, long periodMs, boolean fixedRate,
			final int count, final boolean repeat) {
		TimerTask task = new TimerTask() {
			private int calls;

			public void run() {
				listener.actionPerformed(new ActionEvent(TimerService.this, ActionEvent.ACTION_PERFORMED, null));
				if (!repeat || ++calls == count) {
					tasks.remove(listener, this);
					cancel();
				}
			}
		};
		cancel(listener);
		tasks.put(listener, task);
		Date first = new Date(firstTime);
		if (!repeat) {
			timer.schedule(task, first);
		} else if (fixedRate) {
			timer.scheduleAtFixedRate(task, first, periodMs);
		} else {
			timer.schedule(task, first, periodMs);
		}
	}

	/** Stops the listener's schedule, if any. */
	public void cancel(ActionListener listener) {
		TimerTask task = tasks.remove(listener);
		if (task != null) {
			task.cancel();
		}
	}
}
