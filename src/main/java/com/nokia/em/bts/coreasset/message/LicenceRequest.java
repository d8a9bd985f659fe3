package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * A request for the BTS's licences, answered by a {@link LicenceMessage}.
 */
public class LicenceRequest extends MasterMessage {

	private final String key;
	private final long requestId;
	private final BtsMessage.DestinationType source;

	public LicenceRequest(int id, String key, long requestId, BtsMessage.DestinationType source) {
		super(id);
		this.key = key;
		this.requestId = requestId;
		this.source = source;
	}
}
