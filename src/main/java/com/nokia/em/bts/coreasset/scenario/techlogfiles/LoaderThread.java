package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiPredicate;

import org.apache.log4j.Logger;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;

/**
 * Unpacks the tech-log files a collector downloaded, one after another, into the local folder;
 * a file it cannot unpack is reported as failed (37).
 */
class LoaderThread extends Thread {

	/** Queued to end the thread. */
	private static final File END = new File("");

	private final BlockingQueue<File> files = new LinkedBlockingQueue<File>();
	private final Logger logger = Logger.getLogger(getClass());
	private final FileTransferContext reporter;
	private final File directory;
	private final int btsId;
	private final boolean enabled;
	private final BiPredicate<String, Integer> filter;

	LoaderThread(FileTransferContext reporter, String worker, File directory, int btsId, boolean enabled,
			BiPredicate<String, Integer> filter) {
		super(String.valueOf(worker));
		this.reporter = reporter;
		this.directory = directory;
		this.btsId = btsId;
		this.enabled = enabled;
		this.filter = filter;
	}

	/** Queues a downloaded file. */
	void add(File file) {
		files.add(file);
	}

	/** Ends the thread: after the queued files, waiting at most timeoutMs for them, or at once. */
	void finish(boolean afterQueue, long timeoutMs) {
		if (!afterQueue) {
			files.clear();
		}
		files.add(END);
		if (afterQueue) {
			try {
				join(timeoutMs);
			} catch (InterruptedException exception) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		try {
			for (File file = files.take(); file != END; file = files.take()) {
				try {
					for (File extracted : new TechLogExtractor(file, file.getName(), btsId, enabled, filter).getExtractedFiles()) {
						Files.move(extracted.toPath(), new File(directory, extracted.getName()).toPath(),
								StandardCopyOption.REPLACE_EXISTING);
					}
				} catch (IOException exception) {
					logger.error(file, exception);
					reporter.onError(37);
				}
			}
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
		}
	}
}
