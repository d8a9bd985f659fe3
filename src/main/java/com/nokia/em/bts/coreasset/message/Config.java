package com.nokia.em.bts.coreasset.message;

/**
 * Switches of the message parsers.
 */
public class Config {

	public static boolean enabled;
	public static boolean forceFirstPass;
}
