package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.io.File;
import java.util.List;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;

/**
 * What a {@link TechLogFileCollector} collects and where it puts it; the application builds it.
 */
public class TechLogConfig {

	private final FileTransferContext reporter;
	private final String worker;
	private final String logFileName;
	private final File directory;
	private final List<TechLogData> logFiles;
	private final List<String> fileList;
	private final boolean enabled;

	/**
	 * @param reporter follower of the collection
	 * @param worker name of the thread that unpacks the files
	 * @param logFileName name of the log file the BTS collects into
	 * @param directory local folder the files end in
	 * @param logFiles requested tech-log types
	 * @param fileList requested files
	 * @param enabled whether archives nested in the files are unpacked too
	 */
	public TechLogConfig(FileTransferContext reporter, String worker, String logFileName, File directory,
			List<TechLogData> logFiles, List<String> fileList, boolean enabled) {
		this.reporter = reporter;
		this.worker = worker;
		this.logFileName = logFileName;
		this.directory = directory;
		this.logFiles = logFiles;
		this.fileList = fileList;
		this.enabled = enabled;
	}

	public FileTransferContext getReporter() {
		return reporter;
	}

	public String getWorker() {
		return worker;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public File getDirectory() {
		return directory;
	}

	public List<TechLogData> getLogFiles() {
		return logFiles;
	}

	public List<String> getFileList() {
		return fileList;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
