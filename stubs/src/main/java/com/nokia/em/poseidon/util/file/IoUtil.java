package com.nokia.em.poseidon.util.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement of the platform's stream helpers.
 */
public final class IoUtil {

	private IoUtil() {
	}

	/** Closes the stream, if any, ignoring a failure. */
	public static void closeQuietly(InputStream input) {
		if (input == null) {
			return;
		}
		try {
			input.close();
		} catch (IOException exception) {
		}
	}
}
