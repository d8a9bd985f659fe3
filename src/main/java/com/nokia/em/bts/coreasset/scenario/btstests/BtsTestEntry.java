package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * A BTS test: its name, its id, whether it is enabled and its number (0 unless given).
 */
public class BtsTestEntry {

	private final String name;
	private final int id;
	private final boolean enabled;
	private final int number;

	public BtsTestEntry(String name, int id, boolean enabled) {
		this(name, id, enabled, 0);
	}

	public BtsTestEntry(String name, int id, boolean enabled, int number) {
		this.name = name;
		this.id = id;
		this.enabled = enabled;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}
}
