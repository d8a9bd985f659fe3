package com.nokia.em.bts.coreasset.message;

import java.util.List;

import com.nokia.em.bts.coreasset.scenario.techlogfiles.TechLogData;
import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS collect tech-log files into one log file and list them for transfer.
 */
public class TechLogRequestMessage extends BtsMessage {

	private final String logFileName;
	private final List<TechLogData> logFiles;
	private final List<String> fileList;
	private final DestinationType origin;

	public TechLogRequestMessage(int id, String logFileName, List<TechLogData> logFiles, List<String> fileList,
			DestinationType origin) {
		super(id);
		this.logFileName = logFileName;
		this.logFiles = logFiles;
		this.fileList = fileList;
		this.origin = origin;
	}
}
