package com.nokia.em.bts.coreasset.configuration;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live model of the BTS: its sites, settings units and configurations, each by its id.
 */
public class Site {

	private final Map<Integer, Cabinet> cabinets = new ConcurrentHashMap<Integer, Cabinet>();
	private final Map<Integer, ConfigurationUnit> units = new ConcurrentHashMap<Integer, ConfigurationUnit>();
	private final Map<Integer, ConfigurationPart> parts = new ConcurrentHashMap<Integer, ConfigurationPart>();

	/**
	 * Puts a live object into the model, under its id.
	 */
	public void add(Configurable item) {
		if (item instanceof Cabinet) {
			cabinets.put(((Cabinet) item).getId(), (Cabinet) item);
		} else if (item instanceof ConfigurationUnit) {
			units.put(item.getState(), (ConfigurationUnit) item);
		} else if (item instanceof ConfigurationPart) {
			parts.put(((ConfigurationPart) item).getConfigId(), (ConfigurationPart) item);
		}
	}

	public Cabinet getCabinet(int id) {
		return cabinets.get(id);
	}

	public ConfigurationUnit getSettings(int id) {
		return units.get(id);
	}

	public ConfigurationPart getPart(int id) {
		return parts.get(id);
	}

	public Collection<ConfigurationPart> getParts() {
		return parts.values();
	}

	/** The sites by id: the model itself. */
	public Site getCabinetRegistry() {
		return this;
	}
}
