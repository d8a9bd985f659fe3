package com.nokia.em.bts.coreasset.message;

import java.util.List;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS log a test scenario at a level, with the tech-log files to write.
 */
public class ScenarioTestLevelRequest extends BtsMessage {

	private final String name;
	private final String level;
	private final List techLogFiles;

	public ScenarioTestLevelRequest(int id, String name, String level, List techLogFiles) {
		super(id);
		this.name = name;
		this.level = level;
		this.techLogFiles = techLogFiles;
	}
}
