package com.nokia.em.poseidon.util.file;

import java.io.File;

/**
 * Replacement of the platform's temporary folders: one folder per id, under one folder of this
 * run in the system's temporary folder, made when missing.
 */
public final class TempDirectories {

	private static final File ROOT = new File(System.getProperty("java.io.tmpdir"),
			"tempdirectories-" + ProcessHandle.current().pid());

	private TempDirectories() {
	}

	public static File getTempDirectory(String id) {
		File directory = new File(ROOT, id);
		directory.mkdirs();
		return directory;
	}
}
