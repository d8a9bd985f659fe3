/*
 * Builds a list of cabinet entries from an XML element: each direct child named entry becomes one
 * DefaultCabinetEntry, filled from that entry's own name, source, target and kind children.
 */
package com.nokia.em.bts.coreasset.message;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import com.nokia.em.bts.coreasset.scenario.cabinettests.CabinetEntry;
import com.nokia.em.bts.coreasset.scenario.cabinettests.DefaultCabinetEntry;
import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: cabinet entries, each read from a child element
 * entry with the child elements name, source, target and kind.
 */
public class CabinetListMessage extends MasterMessage {

	/**
	 * Entries keep document order; the list is never null and is empty when no entry child exists.
	 */
	private final List<CabinetEntry> entries = new ArrayList<CabinetEntry>();

	public CabinetListMessage(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Children with any other name, text nodes included, are skipped.
			if (child.getNodeName().equals("entry")) {
				// Defaults for this entry: a missing child leaves null text or kind -1, and the
				// entry is still added.
				String name = null;
				String source = null;
				String target = null;
				int kind = -1;
				for (Node value : FileUtil.childNodesOf(child)) {
					// A repeated child overwrites the earlier value, so the last one wins; unknown
					// names fall to default and are ignored.
					switch (value.getNodeName()) {
					case "name":
						name = FileUtil.readText(value);
						break;
					case "source":
						source = FileUtil.readText(value);
						break;
					case "target":
						target = FileUtil.readText(value);
						break;
					case "kind":
						kind = FileUtil.parseNode(value);
						break;
					default:
						break;
					}
				}
				entries.add(new DefaultCabinetEntry(name, source, target, kind));
			}
		}
	}

	/**
	 * Returns the field itself, so callers see and can change this message's own list.
	 */
	public List<CabinetEntry> getEntries() {
		return entries;
	}
}
