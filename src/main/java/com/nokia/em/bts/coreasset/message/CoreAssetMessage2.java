package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * Base of the replies that carry a code and a label.
 */
public class CoreAssetMessage2 extends MasterMessage {

	protected int code;
	protected String label;

	public CoreAssetMessage2(int id) {
		super(id);
	}

	protected String parseValue(String text) {
		return text.trim();
	}
}
