package com.nokia.em.poseidon.services.snapshot;

/**
 * Replacement of the platform's snapshot service; the library uses only its levels.
 */
public interface SnapshotService {

	/** How much a snapshot holds. */
	enum SnapshotLevel {
		AVAILABLE_DATA
	}
}
