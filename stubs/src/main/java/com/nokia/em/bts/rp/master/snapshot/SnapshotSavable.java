package com.nokia.em.bts.rp.master.snapshot;

import java.util.Collection;

import com.nokia.em.poseidon.services.snapshot.SnapshotService.SnapshotLevel;

/**
 * Replacement of the framework's listener of the snapshot: a part that saves its data into a
 * snapshot, reporting to the {@link SnapshotContext}.
 */
public interface SnapshotSavable {

	/** Stops saving; the savable reports the cancellation to the context. */
	void cancel(SnapshotContext context);

	int getSavingPriority();

	/** The names of the tasks the savable reports for this level. */
	Collection getSavingTasks(SnapshotLevel level);

	boolean isLocalisationRequired();

	/** Saves into the folder of the url, reporting to the context. */
	void save(String url, SnapshotLevel level, SnapshotContext context);

	void stopProcess(int reason);
}
