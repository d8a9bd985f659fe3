package com.nokia.em.bts.rp.master.connection;

/**
 * Replacement of the framework's receiver of BTS notifications.
 */
public interface BtsNotificationListener extends NotificationListener {
}
