package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * A request for one settings unit of the BTS.
 */
public class UnitRequestMessage extends MasterMessage {

	private final int unitId;

	public UnitRequestMessage(int id, int unitId) {
		super(id);
		this.unitId = unitId;
	}
}
