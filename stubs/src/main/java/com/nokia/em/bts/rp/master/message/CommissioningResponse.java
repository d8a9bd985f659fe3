package com.nokia.em.bts.rp.master.message;

/**
 * Replacement of the framework's reply to a {@link ParseRequestMessage}: the result code.
 */
public class CommissioningResponse extends BtsMessage {

	private final int code;

	public CommissioningResponse(int id, int code) {
		super(id);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
