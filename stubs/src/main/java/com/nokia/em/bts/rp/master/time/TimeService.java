package com.nokia.em.bts.rp.master.time;

/**
 * Replacement of the framework's time service; the library calls no member.
 */
public class TimeService {
}
