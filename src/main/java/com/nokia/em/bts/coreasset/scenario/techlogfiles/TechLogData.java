package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.util.List;
import java.util.Map;

/**
 * A tech-log file of the BTS: its type and its value. The details TechLogFormatter shows
 * (name, summary, description, headers, contents) are none unless a subclass gives them.
 */
public class TechLogData {

	private final String type;
	private final int value;

	public TechLogData(String type, int value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return null;
	}

	public String getSummary() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public Map<String, String> getHeaders() {
		return null;
	}

	public List<String> getContents() {
		return null;
	}
}
