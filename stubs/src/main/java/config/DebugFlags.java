package config;

/**
 * Replacement of the application's debug switches: the one switch the library reads, off.
 */
public class DebugFlags {

	public static boolean DEBUG_EMULATOR;
}
