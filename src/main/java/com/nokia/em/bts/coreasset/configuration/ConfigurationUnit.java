/*
 * Declares a settings unit whose values read pulls from the BTS and write pushes to it, each
 * reporting through a Callback, and which lists its pages and its cabinet. Site keys a unit by
 * getState, not by getCellId or getSiteId.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.List;

/**
 * A settings unit (carrier) of the BTS, read from and written to the BTS.
 */
public interface ConfigurationUnit extends Configurable {

	void setName(String name);

	String getName();

	int getCellId();

	int getSiteId();

	List<Integer> getEnabledFlags();

	boolean hasFeatureFlag(int flag);

	int getSectorCount();

	int getChannelCount();

	int getModeValue();

	void read(Callback cl);

	void write(Callback cl);

	ConfigurationUnit copy();

	void setPages(List<ConfigurationPart> pages);

	void addPage(ConfigurationPart page);

	void removePage(ConfigurationPart page);

	void removePageById(int id);

	ConfigurationPart getPage(int id);

	List<ConfigurationPart> getPages();

	void setCabinet(Cabinet cabinet);

	Cabinet getCabinet();

	void reset();
}
