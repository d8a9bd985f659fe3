package com.nokia.em.bts.rp.master.snapshot;

/**
 * Replacement of the framework's snapshot of a BTS; the library calls no member.
 */
public interface Snapshot {
}
