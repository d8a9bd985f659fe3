package com.nokia.em.bts.rp.master.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement of the framework's recogniser of archive files, by their leading bytes.
 */
public final class FileTypeChecker {

	private FileTypeChecker() {
	}

	/** True when the file starts as a gzip stream (1F 8B). */
	public static boolean isGzip(File file) throws IOException {
		return startsWith(file, 0x1F, 0x8B);
	}

	/** True when the file starts as a zip archive (PK 03 04). */
	public static boolean isZip(File file) throws IOException {
		return startsWith(file, 'P', 'K', 3, 4);
	}

	private static boolean startsWith(File file, int... bytes) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			for (int expected : bytes) {
				if (in.read() != expected) {
					return false;
				}
			}
			return true;
		}
	}
}
