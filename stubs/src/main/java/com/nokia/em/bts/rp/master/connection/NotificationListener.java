package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Replacement of the framework's receiver of the notifications the BTS sends.
 */
public interface NotificationListener {

	void btsNotificationReceived(BtsMessage message);
}
