/*
 * Base class that holds a configuration's string settings, a mode, a state, a radio access type
 * and a list of change listeners. Writes through setSetting, replaceSettings, setRatType and
 * setState are allowed only while the writable flag is on; that flag starts false and only
 * subclasses can change it through setWritable. setSetting and replaceSettings then notify every
 * registered listener. toXmlString asks the subclass for a root node through buildNode, appends
 * one child element per setting, and serializes the result. Each notify method copies the listener
 * vector under the object lock before calling anyone, and an exception from one listener is logged
 * without stopping the others.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.RatType;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import com.nokia.em.poseidon.util.FloatComparison;

public abstract class AbstractCoreAssetConfiguration implements Configurable {

	protected final BtsConnection btsConnection;

	protected final ConfigurationOwner owner; 

	/**
	 * The constructor replaces this map with a Hashtable, which rejects null keys and values with
	 * a NullPointerException; assignSettings can later swap in the caller's own map, which may
	 * follow other rules.
	 */
	protected Map<String, String> settings = new HashMap<String, String>();
	
	protected RatType ratType;
	
	/**
	 * Changed through setMode without any writability check, unlike state.
	 */
	private int mode;

	private int state;

	/**
	 * Starts false, so every guarded setter throws UnsupportedOperationException until a subclass
	 * calls setWritable(true).
	 */
	private boolean writable = false;

	/**
	 * Guarded by this object's monitor in addObserver, removeObserver and the snapshot step of
	 * each notify method.
	 */
	private final Vector<ConfigurationListener> observers;

	private Logger log;
	
	/* constants */
	protected static final String keyB;
	public static final String keyP;
	public static final String keyQ;
	public static final String keyR;
	public static final String keyS;
	public static final String keyT;
	public static final String keyU;
	public static final String keyV;
	public static final String keyW;
	public static final String keyX;
	public static final String keyY;

	private static final String[] stringTable;

	/**
	 * A null owner is accepted and leaves btsConnection null.
	 */
	public AbstractCoreAssetConfiguration(final ConfigurationOwner owner, final int state, final int mode) {
		log = Logger.getLogger(getClass());
		btsConnection = (owner == null ? null : owner.getBTSConnection());
		this.state = state;
		this.mode = mode;
		observers = new Vector<ConfigurationListener>(10);
		this.owner = owner;
		settings = new Hashtable<String, String>(10);
	}


	@Override
	public final Vector<ConfigurationListener> getObservers() {
		return observers;
	}
    
	/**
	 * Returns the subclass root unchanged, possibly null, when there are no settings or no root.
	 * Each setting becomes one child element, and a DOMException for one entry, for example a key
	 * that is not a legal XML element name, is logged at debug level and only that entry is
	 * skipped.
	 */
	private Node appendSettings(final Document doc) {
	    final Node root = buildNode(doc);
		if (settings.size() > 0 && root != null) {
			final Iterator<String> iterator = keys();
			while (iterator.hasNext()) {
				final String key = iterator.next();
				final String value = getSetting(key);
				try {
					root.appendChild(appendValueElement(doc, key,	value));
				} catch (DOMException e) {
					log.debug(stringTable[23] + key + stringTable[22] + value, e);
				}
			} 
		}
		return root;
	} 

	@Override
    public abstract Object toConfigObject();
	
	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#keys()
	 */
	@Override
	public Iterator<String> keys() {
		// The iterator is over the live key set, so changing settings while iterating can raise a
		// ConcurrentModificationException.
		return settings.keySet().iterator();
	}

	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#getSetting(String)
	 */
	@Override
	public String getSetting(String name) {
		return settings.get(name);
	}

	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#getSettingsCopy()
	 */
	@Override
	public Map<String, String> getSettingsCopy() {
		// Shallow copy: editing the returned map never changes this configuration and triggers no
		// notification.
		return new HashMap<String, String>(settings);
	}

	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#setSetting(String, String)
	 */
	@Override
	public void setSetting(String key, String value) {
		// The check runs before the put, so a refused call leaves settings unchanged and notifies
		// nobody.
		if (!isWritable()) {
			throw new UnsupportedOperationException(stringTable[21]);
		}
		settings.put(key, value);
		notifyObservers();
	}
			
	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#replaceSettings(Map)
	 */
	@Override
	public void replaceSettings(Map<String, String> newSettings) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(stringTable[16]);
		}
		// The given map becomes the backing map itself, so later edits the caller makes to it show
		// up here without notification.
		assignSettings(newSettings);
		notifyObservers();
	}

	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#addSettings(Map)
	 */
	@Override
	public void addSettings(Map<String, String> newSettings) {
		// Unlike setSetting, this merge skips the writability check and notifies no listeners.
		settings.putAll(newSettings);
	}
		
	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#isWritable()
	 */
	@Override
	public boolean isWritable() {
		return writable;
	}

	/**
	 * Set the flag telling whether this configuration is currently writable,
	 * i.e. whether {@link #setSetting(String, String)} and {@link #replaceSettings(Map)}
	 * are allowed to change this configuration.
	 * 
	 * @param writable the flag to set
	 */
	protected void setWritable(boolean writable) {
		this.writable = writable;
	}
	
	/**
	 * Apply the configuration's data to the original object.
	 * 
	 * @param originalObject the object to update
	 */
	abstract void applyTo(Configurable originalObject); 
		
	/**
	 * Output the configuration as an XML string: the node built by
	 * {@link #buildNode(Document)} with one child element per setting.
	 * <br/>
	 * @return Returns configuration as a string, or an empty string if the serialization failed.
	 */
	@Override
	public String toXmlString() {
		String result = "";
		try {
			// A fresh empty document is built on every call, so nodes from earlier calls never
			// accumulate.
			result = FileUtil.nodeToString(
					appendSettings(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()));
		} catch (Exception e) {
			log.error(stringTable[0], e);
		}
		return result;
	}
	
	public final void setRatType(RatType ratType) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(stringTable[2]);
		}
		// Subclasses call storeRatType directly to set the type without the writability check.
		storeRatType(ratType);
	}
	
	protected final void storeRatType(RatType ratType) {
		this.ratType = ratType;
	}

	@Override
	public final RatType getRatType() {
		return ratType;
	}
	
	protected abstract Node buildNode(final Document doc);

	/**
	 * Stores the reference without copying, null checking or notifying; replaceSettings adds the
	 * check and the notification around it.
	 */
	protected void assignSettings(final Map<String, String> newSettings) {
		this.settings = newSettings;
	}

	/**
	 * Subclass path that skips the writability check setState applies.
	 */
	protected void storeState(int state) {
		this.state = state;
	}

	/**
	 * Ten listed codes each select one table entry; every other code, including negative ones,
	 * gets the default entry.
	 */
	protected static String typeName(int type) {
		String name;
		switch(type) {
		case 3: name=stringTable[5]; break;
		case 4: name=stringTable[7]; break;
		case 5: name=stringTable[12]; break;
		case 10: name=stringTable[4]; break;
		case 11: name=stringTable[3]; break;
		case 12: name=stringTable[10]; break;
		case 13: name=stringTable[13]; break;
		case 14: name=stringTable[8]; break;
		case 48: name=stringTable[6]; break;
		case 78: name=stringTable[9]; break;
		default: name=stringTable[11];
		}
		return name;
	}

	/**
	 * Builds an element named tagName whose single text child holds the value. Integer or Long -1
	 * returns the element with no child, so 7 becomes a child text of 7 and -1 an empty element. A
	 * String equal to table entry 14 is likewise left empty, and a Float is left empty when
	 * FloatComparison.compare with -1.0 returns false. Any other type, including null, gets an
	 * empty text child.
	 */
	protected final Element appendValueElement(final Document doc,	final String tagName, final Object obj)	{
		final Element element = doc.createElement(tagName);
		if(obj instanceof String) {
			final String str = (String)obj; 
			if(stringTable[14].equals(str)) 
				return element;
			element.appendChild(doc.createTextNode(str));
		} else if(obj instanceof Integer) {
			final Integer i = (Integer)obj; 
			if(i.intValue() == -1)
				return element;
			element.appendChild(doc.createTextNode(i.toString()));
		} else if(obj instanceof Float) {
			final Float flo = (Float)obj; 
			if(!FloatComparison.compare(flo.floatValue(), -1.0))
				return element;
			element.appendChild(doc.createTextNode(flo.toString()));
		} else if(obj instanceof Long) {
			final Long lon = (Long)obj;
			if(lon.longValue() == -1)
				return element;
			element.appendChild(doc.createTextNode(lon.toString()));
		} else {
			element.appendChild(doc.createTextNode(""));
		}
		return element;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void notifyObservers() {
		Vector<ConfigurationListener> localVector;
		synchronized(this) {
			// Cloning under the lock gives a stable snapshot, so listeners can add or remove
			// observers during their callback without disturbing this loop.
			localVector = (Vector<ConfigurationListener>)getObservers().clone();
		}
		for (int i = 0, size = localVector.size(); i < size; i++) {
			final ConfigurationListener observer = localVector.elementAt(i);
			// Catching per listener keeps one failing listener from blocking the ones after it.
			try {
				 observer.configurationChanged(this);
			} catch(Exception e) {
				log.error(stringTable[15], e);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void notifyCommit() {
		Vector<ConfigurationListener> localVector;
		synchronized(this) {
			// Same snapshot-and-isolate pattern as notifyObservers, calling configurationCommitted
			// on each listener.
			localVector = (Vector<ConfigurationListener>)getObservers().clone();
		}
		for (int i = 0, size = localVector.size(); i < size; i++) {
			final ConfigurationListener observer = localVector.elementAt(i);
			try {
				 observer.configurationCommitted();
			} catch(Exception e) {
				log.error(stringTable[24], e);
			}
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final void notifyRangeRemoved(int index0, int index1) {
		Vector<ConfigurationListener> localVector;
		synchronized(this) {
			// Same snapshot-and-isolate pattern; both indices are passed to every listener
			// unchanged and never checked.
			localVector = (Vector<ConfigurationListener>)getObservers().clone();
		}
		for (int i = 0, size = localVector.size(); i < size; i++) {
			final ConfigurationListener observer = localVector.elementAt(i);
			try {
				 observer.rangeRemoved(index0, index1);
			} catch(Exception e) {
				log.error(stringTable[1], e);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void notifyRangeChanged(int index0, int index1) {
		Vector<ConfigurationListener> localVector;
		synchronized(this) {
			// Same snapshot-and-isolate pattern, forwarding both indices unchanged to
			// rangeChanged.
			localVector = (Vector<ConfigurationListener>)getObservers().clone();
		}
		for (int i = 0, size = localVector.size(); i < size; i++) {
			final ConfigurationListener observer = localVector.elementAt(i);
			try {
				 observer.rangeChanged(index0, index1);
			} catch(Exception e) {
				log.error(stringTable[17], e);
			}
		}
	}

	
	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#addObserver(ConfigurationListener)
	 */
	@Override
	public final synchronized void addObserver(final ConfigurationListener observer) {
		// A null listener is ignored, and one already present by equals is not added twice, so
		// each listener is called once per notification.
		if (observer != null) {
			if (observers.contains(observer)) {
				log.debug(stringTable[19]);
			} else {
				observers.addElement(observer);
				log.trace(stringTable[20] + observers.size() + stringTable[18]);
			}
		}
	}
	
	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#removeObserver(ConfigurationListener)
	 */
	@Override
	public final synchronized void removeObserver(final ConfigurationListener observer) {
		if (observer != null) {
			// Removes the first equal element; an absent listener is a no-op.
			observers.removeElement(observer);
		}
	}
	
	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#getMode()
	 */
	@Override
	public final int getMode() {
		return mode;
	}

	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#setMode(int)
	 */
	@Override
	public final void setMode(final int mode) {
		this.mode = mode;
	}

	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#getState()
	 */
	@Override
	public final int getState() {
		return state;
	}

	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#setState(int)
	 */
	@Override
	public final void setState(final int state) {
		// Refused changes throw before storeState runs, so state stays unchanged.
		if (!isWritable()) {
			throw new UnsupportedOperationException(stringTable[25]);
		}
		storeState(state);
	}

	/**
	 * @see com.nokia.em.bts.coreasset.configuration.Configurable#clearObservers()
	 */
	@Override
	public void clearObservers() {
		// Afterwards notify calls reach no listener until addObserver is called again.
		observers.clear();
	}

	/*
	 * Decodes one string of the table by XOR-ing each char with a repeating five-value key.
	 */
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			final int key;
			// Index modulo 5 picks the key, so position 7 uses the key for case 2 and position 10
			// starts the cycle again. XOR with the same key reverses itself.
			switch (index % 5) {
			case 0: key = 20; break;
			case 1: key = 61; break;
			case 2: key = 31; break;
			case 3: key = 81; break;
			default: key = 69; break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
	
	static { 
		
		/* 
		 * Decode the key constants first, then the message table
		 */
		keyP = decode("");
		// Every key constant is assigned here exactly once, before the table, so both are complete
		// before any constructor or static method runs.
		keyR = decode("");
		keyV = decode("");
		keyS = decode("");
		keyW = decode("");
		keyT = decode("");
		keyX = decode("");
		keyU = decode("");
		keyB = decode("");
		keyY = decode("");
		keyQ = decode("");
		// Holds 26 entries, index 0 to 25, each used as log text, exception text, a typeName
		// result or the empty-string marker in appendValueElement.
		stringTable = new String[] {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode("")
		};
		
	} 

}
