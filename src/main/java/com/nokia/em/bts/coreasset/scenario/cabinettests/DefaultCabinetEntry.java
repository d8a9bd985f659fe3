/*
 * Immutable CabinetEntry whose four values are fixed by the constructor and returned unchanged by
 * the getters. Nothing is checked, so kind keeps any int it is given, not only 0 to 3 or -1.
 */
package com.nokia.em.bts.coreasset.scenario.cabinettests;

/**
 * A {@link CabinetEntry} of given values.
 */
public class DefaultCabinetEntry implements CabinetEntry {

	private final String name;
	private final String source;
	private final String target;
	private final int kind;

	public DefaultCabinetEntry(String name, String source, String target, int kind) {
		this.name = name;
		this.source = source;
		this.target = target;
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	public int getKind() {
		return kind;
	}
}
