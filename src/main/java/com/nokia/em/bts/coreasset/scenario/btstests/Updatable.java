package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * A running test scenario that can be asked for its result.
 */
public interface Updatable {

	void notifyUpdate();
}
