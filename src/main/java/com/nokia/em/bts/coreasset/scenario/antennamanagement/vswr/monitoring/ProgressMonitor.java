package com.nokia.em.bts.coreasset.scenario.antennamanagement.vswr.monitoring;

import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Time-out of the stop request: calls its listener once when no reply has arrived in time.
 */
class ProgressMonitor {

	private static final int TIMEOUT_MS = 60000;

	private final Timer timer;
	private int progress;

	ProgressMonitor(final ActionListener listener) {
		timer = new Timer(TIMEOUT_MS, listener);
		timer.setRepeats(false);
	}

	void startTimeout() {
		timer.restart();
	}

	void stopTimeout() {
		timer.stop();
	}

	boolean isTimeoutRunning() {
		return timer.isRunning();
	}

	void setProgress(final int progress) {
		this.progress = progress;
	}
}
