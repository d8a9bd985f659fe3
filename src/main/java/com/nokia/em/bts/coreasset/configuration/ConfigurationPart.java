/*
 * Declares a configuration that links sites (Cabinet) and carriers (ConfigurationUnit), exposed
 * through numeric getters, and that is started and stopped through tasks.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.List;

/**
 * A configuration of the BTS, over its sites and carriers, that can be started and stopped.
 */
public interface ConfigurationPart extends Configurable {

	int getConfigId();

	ConfigurationNode getOwner();

	int getRate();

	int getPriority();

	int getMode2();

	int getLevel();

	String getName();

	int getChannel();

	int getPower();

	int[] getValues();

	/**
	 * The outcome arrives on this package's Callback (onAccepted, onRejected, onError, onSuccess),
	 * not on the antenna package's Callback of the same name.
	 */
	void startTask(Callback listener, int intPriority);

	void stopTask(Callback listener, int intPriority);

	ConfigurationPart copy();

	List<Integer> getCarrierIds();

	List<Integer> getSiteIds();

	Site getSite();

	void setSite(Site site);

	List<Cabinet> getSites();

	void addSite(Cabinet site);

	void removeSite(Cabinet site);

	void removeSiteById(int id);

	Cabinet findSite(int id);

	Cabinet findSiteByName(String siteName);

	List<Cabinet> getSiteList();

	void addCarrier(ConfigurationUnit carrier);

	void removeCarrier(ConfigurationUnit carrier);

	void removeCarrierById(int id);

	ConfigurationUnit findCarrier(int id);

	List<ConfigurationUnit> getCarriers();

	void setChannelAndSave(int channel);

	void clearAll();

	void setConfigIdAndSave(int configId);
}
