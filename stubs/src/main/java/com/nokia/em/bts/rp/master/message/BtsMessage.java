package com.nokia.em.bts.rp.master.message;

/**
 * Replacement of the framework's base of every message exchanged with the BTS.
 * A message is addressed by the id of the scenario it belongs to.
 */
public abstract class BtsMessage {

	/** Where a message is sent. */
	public enum DestinationType {
		BTS
	}

	private final int id;
	private int number;
	private int code;
	private boolean unauthorized;

	public BtsMessage(int id) {
		this.id = id;
	}

	/** The id of the scenario this message belongs to. */
	public int getId() {
		return id;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setUnauthorized(boolean unauthorized) {
		this.unauthorized = unauthorized;
	}
}
