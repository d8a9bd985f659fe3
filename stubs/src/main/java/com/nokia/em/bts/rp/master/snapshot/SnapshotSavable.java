package com.nokia.em.bts.rp.master.snapshot;

/**
 * Replacement of the framework's listener of the snapshot; the library calls no member.
 */
public interface SnapshotSavable {
}
