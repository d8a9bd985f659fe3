package com.nokia.em.bts.rp.master.snapshot;

/**
 * Replacement of the framework's follower of a snapshot save: the savables report their tasks to it.
 */
public interface SnapshotContext {

	/** A task of the savable starts: its state, its time-out or maximum progress. */
	void startTask(String task, int state, int limit, boolean localised);

	/** The task's state changed. */
	void reportStatus(String task, int state, boolean localised);

	void savingFinished(SnapshotSavable savable);

	void savingCancelled(SnapshotSavable savable);
}
