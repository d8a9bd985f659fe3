package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * A request for one licence of the BTS, by its id.
 */
public class LicenceRequestMessage extends MasterMessage {

	private final String licenceId;
	private final BtsMessage.DestinationType target;

	public LicenceRequestMessage(int id, String licenceId, BtsMessage.DestinationType target) {
		super(id);
		this.licenceId = licenceId;
		this.target = target;
	}
}
