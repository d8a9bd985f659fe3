package com.nokia.em.poseidon;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement of the platform's runtime: a registry of services, found by class, and the
 * platform's configuration.
 */
public final class PoseidonRuntime {

	/** The platform's configuration: named values, a missing one false. */
	public static class Configuration extends Properties {

		public boolean getBoolean(String key) {
			return Boolean.parseBoolean(getProperty(key));
		}
	}

	private static final PoseidonRuntime instance = new PoseidonRuntime();

	private final List<Object> services = new CopyOnWriteArrayList<Object>();
	private final Configuration configuration = new Configuration();

	private PoseidonRuntime() {
	}

	public static PoseidonRuntime getInstance() {
		return instance;
	}

	/** Registers a service; it is found by its class, whatever its name. */
	public void registerService(Object service, String name, boolean exported) {
		services.add(service);
	}

	/** The first registered service of the class, or null. */
	public Object getService(Class<?> type) {
		for (Object service : services) {
			if (type.isInstance(service)) {
				return service;
			}
		}
		return null;
	}

	public Configuration getConfiguration() {
		return configuration;
	}
}
