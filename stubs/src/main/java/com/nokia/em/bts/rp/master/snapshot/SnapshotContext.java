package com.nokia.em.bts.rp.master.snapshot;

/**
 * Replacement of the framework's follower of a snapshot being saved: each {@link SnapshotSavable}
 * reports its task's start and states to it, then that it is done or cancelled.
 */
public interface SnapshotContext {

	void startTask(String task, int state, long timeoutMs, boolean localised);

	void reportStatus(String task, int state, boolean localised);

	void savingFinished(SnapshotSavable savable);

	void savingCancelled(SnapshotSavable savable);
}
