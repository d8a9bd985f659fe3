package com.nokia.em.bts.rp.master.snapshot;

import java.util.Collection;

import com.nokia.em.poseidon.services.snapshot.SnapshotService.SnapshotLevel;

/**
 * Replacement of the framework's part of the snapshot: what saves its share of a snapshot of the
 * BTS, reporting to a {@link SnapshotContext}.
 */
public interface SnapshotSavable {

	Collection getSavingTasks(SnapshotLevel level);

	boolean isLocalisationRequired();

	/** Saves its share under the folder url, on a thread of its own. */
	void save(String url, SnapshotLevel level, SnapshotContext context);

	void cancel(SnapshotContext context);

	void stopProcess(int reason);

	int getSavingPriority();
}
