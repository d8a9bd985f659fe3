package com.nokia.em.poseidon.util;

/**
 * Replacement of the platform's string helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/** True when the text is a number. */
	public static boolean isNumeric(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (RuntimeException exception) {
			return false;
		}
	}
}
