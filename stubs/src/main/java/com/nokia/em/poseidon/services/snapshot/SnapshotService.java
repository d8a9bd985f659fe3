package com.nokia.em.poseidon.services.snapshot;

/**
 * Replacement of the platform's snapshot service: only its level of a snapshot is used.
 */
public interface SnapshotService {

	/** How much a snapshot saves. */
	enum SnapshotLevel {
		/** The data already at hand, without asking the BTS. */
		AVAILABLE_DATA
	}
}
