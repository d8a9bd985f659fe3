package com.nokia.em.poseidon.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Replacement of the platform's file helpers.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/** Copies the source file over the destination (destination first). */
	public static void copyFile(File destination, File source) throws IOException {
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
