package com.nokia.em.poseidon.util.file;

import java.io.File;

/**
 * Replacement of the platform's file helpers.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/** Renames the file within its folder; the renamed file, or null when it could not be renamed. */
	public static File relocate(File file, String name) {
		File target = new File(file.getParentFile(), name);
		return file.renameTo(target) ? target : null;
	}

	public static String getFileName(File file) {
		return file.getName();
	}
}
