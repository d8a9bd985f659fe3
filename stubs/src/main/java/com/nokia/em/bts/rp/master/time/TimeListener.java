package com.nokia.em.bts.rp.master.time;

/**
 * Replacement of the framework's listener of the BTS's time.
 */
public interface TimeListener {
}
