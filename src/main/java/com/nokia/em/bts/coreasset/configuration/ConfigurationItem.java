/*
 * Models one configuration node with an id, a name, sorted group and excluded id sets, a list of
 * ConfigurationPart objects and a list of Cabinet entries. Every entry and part accessor or
 * mutator requires the item to be writable. cloneNode works only on a read-only item and returns a
 * writable copy. Adding an entry or part reports a range change, and removing one notifies
 * observers. All message and tag texts come from a static string table that is built once at class
 * load and read through str.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfigurationItem extends AbstractCoreAssetConfiguration implements ConfigurationNode {
	private String name;
	private int id;
	/**
	 * TreeSet keeps the ids sorted in ascending order and drops duplicates, so adding the same id
	 * twice has no effect.
	 */
	private Set<Integer> groupIds;
	private Set<Integer> excludedIds;
	private List<ConfigurationPart> parts;
	private List<Cabinet> items;
	private Logger logger;

	public ConfigurationItem(int itemId) {
		super(null, -1, 78);
		this.name = str(16);
		this.id = -1;
		setId(itemId);
		groupIds = new TreeSet<Integer>();
		excludedIds = new TreeSet<Integer>();
		logger = Logger.getLogger(getClass());
	}

	protected final static String idTag;
	protected final static String nameTag;

	/**
	 * The copy gets new TreeSets holding the source's ids, so later changes to the copy's sets
	 * leave the source untouched. It starts writable, with empty part and entry lists.
	 */
	private ConfigurationItem(final ConfigurationNode clonedNode) {
		super(null, -1, clonedNode.getMode());
		name = str(17);
		id = -1;
		setId(clonedNode.getId());
		setName(clonedNode.getName());
		setWritable(true);
		groupIds = new TreeSet<Integer>(clonedNode.getGroupIds());
		excludedIds = new TreeSet<Integer>(clonedNode.getExcludedIds());
		logger = Logger.getLogger(getClass());
		parts = new ArrayList<ConfigurationPart>();
		items = new ArrayList<Cabinet>();
	}

	public ConfigurationItem(int id, String name) {
		super(null, -1, 78);
		this.name = str(15);
		this.id = -1;
		setId(id);
		setName(name);
		setWritable(true);
		groupIds = new TreeSet<Integer>();
		excludedIds = new TreeSet<Integer>();
		logger = Logger.getLogger(getClass());
		parts = new ArrayList<ConfigurationPart>();
		items = new ArrayList<Cabinet>();
	}

	@Override
	public int getId() {
		return id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality looks only at the id, so two items with the same id but different names or
		// contents are equal, which matches hashCode.
		if (!(obj instanceof ConfigurationItem)) {
			return false;
		}
		try {
			if (getId() != ((ConfigurationItem) obj).getId()) {
				return false;
			}
			return true;
		} catch (UnsupportedOperationException uoe) {
			throw uoe;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return getId();
	}

	protected boolean removeExcludedId(final Integer groupId) {
		return excludedIds.remove(groupId);
	}

	protected boolean removeGroupId(final Integer groupId) {
		return groupIds.remove(groupId);
	}

	protected void addExcludedId(final Integer groupId) {
		excludedIds.add(groupId);
	}

	protected void addGroupId(final Integer groupId) {
		groupIds.add(groupId);
	}

	@Override
	protected final void applyTo(Configurable configurable) {
	}

	@Override
	protected final Node buildNode(final Document doc) {
		// Produces one element with two children, the id first and then the name, each built by
		// appendValueElement.
		final Element node = doc.createElement(str(11));
		node.appendChild(appendValueElement(doc, str(10), Integer.valueOf(getId())));
		node.appendChild(appendValueElement(doc, str(9), getName()));
		return node;
	}

	@Override
	public ConfigurationNode cloneNode() {
		// Only a read-only item can be cloned, and the clone comes back writable so callers can
		// edit it.
		if (isWritable()) {
			throw new UnsupportedOperationException(str(13));
		}
		return new ConfigurationItem(this);
	}

	protected final void setName(String newName) {
		name = newName;
	}

	protected final void setId(int newId) {
		this.id = newId;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public Set<Integer> getExcludedIds() {
		return excludedIds;
	}

	@Override
	public Set<Integer> getGroupIds() {
		return groupIds;
	}

	@Override
	public void addEntry(final Cabinet entry) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(22));
		}
		items.add(entry);
		// Entry additions report the entry's id with 10, and part additions use 5. Removals call
		// plain notifyObservers with no range.
		notifyRangeChanged(entry.getId(), 10);
	}

	@Override
	public void removeEntry(final Cabinet entry) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(18));
		}
		if (entry != null) {
			items.remove(entry);
			notifyObservers();
		}
	}

	@Override
	public void removeEntryById(final int id) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(19));
		}
		// getEntry returns null for an unknown id and removeEntry ignores null, so removing an
		// absent id does nothing.
		removeEntry(getEntry(id));
	}

	@Override
	public Cabinet getEntry(final int id) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(14));
		}
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == id) {
				return items.get(i);
			}
		}
		return null;
	}

	@Override
	public Cabinet getEntryByName(final String name) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(12));
		}
		for (int i = 0; i < items.size(); i++) {
			// The match ignores case and surrounding whitespace, and the first match wins. A null
			// name argument throws NullPointerException.
			if (items.get(i).getName().trim().equalsIgnoreCase(name.trim())) {
				return items.get(i);
			}
		}
		return null;
	}

	@Override
	public List<Cabinet> getEntries() {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(3));
		}
		return items;
	}

	@Override
	public void addPart(ConfigurationPart part) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(0));
		}
		if (part != null) {
			parts.add(part);
			notifyRangeChanged(part.getConfigId(), 5);
		} else {
			// A null part is logged and ignored rather than thrown.
			logger.error(str(1));
		}
	}

	@Override
	public void removePart(ConfigurationPart part) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(20));
		}
		if (part != null) {
			parts.remove(part);
			notifyObservers();
		} else {
			logger.error(str(21));
		}
	}

	@Override
	public void removePartById(int partId) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(5));
		}
		removePart(getPart(partId));
	}

	@Override
	public ConfigurationPart getPart(int partId) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(8));
		}
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).getConfigId() == partId) {
				return parts.get(i);
			}
		}
		return null;
	}

	@Override
	public ConfigurationPart lookupPart(final int id) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(23));
		}
		// Runs the same linear search as getPart and returns the first part whose config id
		// matches, or null.
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).getConfigId() == id) {
				return parts.get(i);
			}
		}
		return null;
	}

	@Override
	public List<ConfigurationPart> getParts() {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(2));
		}
		return parts;
	}

	@Override
	public void clearAll() {
		if (!isWritable()) {
			throw new UnsupportedOperationException(str(4));
		}
		// Both lists are emptied without notifying any observer.
		items.clear();
		parts.clear();
	}

	@Override
	public String toString() {
		return str(7) + getId() + str(6) + name + "";
	}

	@Override
	public Object copy() {
		// Delegates to cloneNode, so copy and toConfigObject also throw on a writable item.
		return cloneNode();
	}

	@Override
	public Object toConfigObject() {
		return this.copy();
	}

	/**
	 * Valid indexes are 0 to 23. Anything else throws ArrayIndexOutOfBoundsException.
	 */
	private static String str(int inx) {
		return strings[inx];
	}

	private static final String[] strings;
	static {
		final String[] local = new String[24];
		String nameValue = null;
		String idValue = null;
		int inx = 0;
		int key = 23;
		String current = "";
		boolean finished = false;
		while (!finished) {
			final char[] out = current.toCharArray();
			int pos = 0;
			while (out.length > pos) {
				char ch = out[pos];
				int alph;
				// Each character is XORed with one of five values, chosen by its position modulo
				// 5. For example, position 7 uses 14 because 7 % 5 is 2.
				switch (pos % 5) {
				case 0:
					alph = 103;
					break;
				case 1:
					alph = 29;
					break;
				case 2:
					alph = 14;
					break;
				case 3:
					alph = 53;
					break;
				default:
					alph = 82;
				}
				out[pos] = (char) (ch ^ alph);
				++pos;
			}
			final String value = new String(out).intern();
			// key starts at 23, so the first value goes to nameValue and the second to idValue.
			// After that, key runs from -1 to 21 and fills local[0] through local[22], and key 22
			// stores local[23] and stops. That fills all 24 slots.
			switch (key) {
			case 22:
				local[inx] = value;
				finished = true;
				break;
			case 23:
				nameValue = value;
				current = "";
				key = 24;
				break;
			case 24:
				idValue = value;
				current = "";
				key = -1;
				break;
			default:
				local[inx] = value;
				current = "";
				inx++;
				key++;
			}
		}
		// The final static fields are assigned only here, after the loop, so str, nameTag and
		// idTag are ready before any instance exists.
		strings = local;
		nameTag = nameValue;
		idTag = idValue;
	}
}
