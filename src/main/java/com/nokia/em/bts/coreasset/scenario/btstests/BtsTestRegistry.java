package com.nokia.em.bts.coreasset.scenario.btstests;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The BTS tests running on the BTS, as entries of their name, scenario id and number.
 */
public final class BtsTestRegistry {

	/** Set, the tests run every branch of their status handling. */
	public static boolean debugEnabled;

	private static final BtsTestRegistry instance = new BtsTestRegistry();

	private final List<BtsTestEntry> entries = new CopyOnWriteArrayList<BtsTestEntry>();

	private BtsTestRegistry() {
	}

	public static BtsTestRegistry getInstance() {
		return instance;
	}

	public void add(BtsTestEntry entry) {
		entries.add(entry);
	}

	/** The entry of the test of this number and name, or null. */
	public BtsTestEntry find(int number, String name) {
		for (BtsTestEntry entry : entries) {
			if (entry.getNumber() == number && entry.getName().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	/** Removes the entries of the scenario id. */
	public void remove(int scenarioId) {
		for (BtsTestEntry entry : entries) {
			if (entry.getId() == scenarioId) {
				entries.remove(entry);
			}
		}
	}
}
