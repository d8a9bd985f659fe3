package com.nokia.em.bts.coreasset.scenario.techlogfiles;

/**
 * A tech-log file of the BTS: its name and its type.
 */
public class TechLogData {

	private final String name;
	private final int type;

	public TechLogData(String name, int type) {
		this.name = name;
		this.type = type;
	}
}
