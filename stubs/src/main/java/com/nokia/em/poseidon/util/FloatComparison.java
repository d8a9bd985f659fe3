package com.nokia.em.poseidon.util;

/**
 * Replacement of the platform's comparison of floating-point values.
 */
public final class FloatComparison {

	private FloatComparison() {
	}

	/** True when the two values differ. */
	public static boolean compare(float value, double other) {
		return Double.compare(value, other) != 0;
	}
}
