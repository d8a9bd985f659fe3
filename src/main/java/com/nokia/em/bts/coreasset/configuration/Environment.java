package com.nokia.em.bts.coreasset.configuration;

/**
 * Holder of the live model of the BTS, which the configuration manager puts here.
 */
public final class Environment {

	private static volatile Site site;

	private Environment() {
	}

	/** True once the configuration manager has put the live model here. */
	public static boolean isHWModelReady() {
		return site != null;
	}

	public static Site getSite() {
		return site;
	}

	static void setSite(Site model) {
		site = model;
	}
}
