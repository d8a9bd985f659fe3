package com.nokia.em.bts.coreasset.configuration;

/**
 * Observer of a configuration object: told of its changes and of the outcome of a unit request.
 */
public interface ConfigurationListener {

	void configurationChanged(Configurable source);

	void configurationCommitted();

	void rangeRemoved(int index0, int index1);

	void rangeChanged(int index0, int index1);

	/** The request of the unit failed with this code. */
	void onFailure(int code);

	/** The request of the unit succeeded. */
	void onSuccess();
}
