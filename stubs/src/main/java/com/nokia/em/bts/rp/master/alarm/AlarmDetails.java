package com.nokia.em.bts.rp.master.alarm;

/**
 * Replacement of the framework's further details of an alarm.
 */
public class AlarmDetails {
}
