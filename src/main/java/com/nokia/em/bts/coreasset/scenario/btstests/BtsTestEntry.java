package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * A BTS test: its name, its id and whether it is enabled.
 */
public class BtsTestEntry {

	private final String name;
	private final int id;
	private final boolean enabled;

	public BtsTestEntry(String name, int id, boolean enabled) {
		this.name = name;
		this.id = id;
		this.enabled = enabled;
	}
}
