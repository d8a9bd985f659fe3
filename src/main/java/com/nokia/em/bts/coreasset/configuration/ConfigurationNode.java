/*
 * Declares a configuration node that holds site entries (Cabinet) and configuration parts, each
 * reachable by id and sites also by name, on top of the Configurable settings it extends.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.List;
import java.util.Set;

/**
 * A node of the configuration that groups sites and configurations.
 */
public interface ConfigurationNode extends Configurable {

	int getId();

	String getName();

	ConfigurationNode cloneNode();

	Object copy();

	Set<Integer> getExcludedIds();

	Set<Integer> getGroupIds();

	void addEntry(Cabinet entry);

	void removeEntry(Cabinet entry);

	void removeEntryById(int id);

	Cabinet getEntry(int id);

	Cabinet getEntryByName(String name);

	List<Cabinet> getEntries();

	void addPart(ConfigurationPart part);

	void removePart(ConfigurationPart part);

	void removePartById(int partId);

	ConfigurationPart getPart(int partId);

	ConfigurationPart lookupPart(int id);

	List<ConfigurationPart> getParts();

	void clearAll();
}
