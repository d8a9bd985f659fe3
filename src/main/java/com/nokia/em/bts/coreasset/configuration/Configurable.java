package com.nokia.em.bts.coreasset.configuration;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import com.nokia.em.bts.rp.master.RatType;

/**
 * An object of the BTS's configuration: its settings, type code and id, and the observers told of
 * its changes. A live object is read-only; its writable copy is edited offline.
 */
public interface Configurable {

	Vector<ConfigurationListener> getObservers();

	Object toConfigObject();

	Iterator<String> keys();

	String getSetting(String name);

	Map<String, String> getSettingsCopy();

	void setSetting(String key, String value);

	void replaceSettings(Map<String, String> newSettings);

	void addSettings(Map<String, String> newSettings);

	boolean isWritable();

	String toXmlString();

	RatType getRatType();

	void notifyObservers();

	void notifyCommit();

	void notifyRangeRemoved(int index0, int index1);

	void notifyRangeChanged(int index0, int index1);

	void addObserver(ConfigurationListener observer);

	void removeObserver(ConfigurationListener observer);

	/** The type code of the object. */
	int getMode();

	void setMode(int mode);

	/** The id of the object. */
	int getState();

	void setState(int state);

	void clearObservers();
}
