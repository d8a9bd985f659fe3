package com.nokia.em.bts.rp.master.alarm;

import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;

/**
 * Replacement of the framework's alarms of a BTS connection, for the messages of one destination.
 */
public class AlarmImpl extends Alarm {

	private final BtsConnection connection;
	private final DestinationType destination;

	public AlarmImpl() {
		this(null);
	}

	public AlarmImpl(BtsConnection connection) {
		this(connection, DestinationType.BTS);
	}

	public AlarmImpl(BtsConnection connection, DestinationType destination) {
		this.connection = connection;
		this.destination = destination;
	}
}
