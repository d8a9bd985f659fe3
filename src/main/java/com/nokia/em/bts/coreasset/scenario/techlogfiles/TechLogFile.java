package com.nokia.em.bts.coreasset.scenario.techlogfiles;

/**
 * A tech-log file the BTS is asked to write: its type, the id of its object and its name.
 */
public class TechLogFile {

	private final long type;
	private final long objectId;
	private final String name;

	public TechLogFile(long type, long objectId, String name) {
		this.type = type;
		this.objectId = objectId;
		this.name = name;
	}
}
