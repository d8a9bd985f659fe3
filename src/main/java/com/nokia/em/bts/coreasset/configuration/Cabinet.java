package com.nokia.em.bts.coreasset.configuration;

/**
 * A site of the BTS's configuration.
 */
public interface Cabinet {

	int getId();

	String getName();

	void removeConfiguration(CoreAssetConfiguration configuration);
}
