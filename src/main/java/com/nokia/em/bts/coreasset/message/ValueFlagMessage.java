/*
 * Holds an integer value and a validity flag, given either directly or parsed from a DOM node. The
 * node constructor scans child nodes named by lookup entry 1 and trims the text of each one's
 * first child. If that text matches the pattern in entry 0, it parses the text with
 * Integer.parseInt and marks the message valid. A child that reaches the node-type check and is
 * not a text node raises InstantiationException with entry 2 as the message.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.Message;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ValueFlagMessage extends Message
{
	private static final String[] lookupStrings;
	private static final String constantL;
	private int value;
	private boolean valid;
	
	static {
		constantL = decode("");
		lookupStrings = new String[] { decode(""), decode(""), decode("") };
	}
	
	// String constants are stored XOR-encoded and decoded when the class is loaded.
	private static String decode(final String s) {
		final char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			int key;
			switch (i % 5) {
				case 0: {
					key = 6;
					break;
				}
				case 1: {
					key = 124;
					break;
				}
				case 2: {
					key = 37;
					break;
				}
				case 3: {
					key = 53;
					break;
				}
				default: {
					key = 71;
					break;
				}
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public ValueFlagMessage(final int id, final int value) {
		super(id);
		this.valid = false;
		// A value passed directly is always reported as valid.
		this.valid = true;
		this.value = value;
	}
	
	public ValueFlagMessage(final int id, final Node node) throws Exception {
		super(id);
		this.valid = false;
		// These defaults remain when no child yields a parsable value.
		this.value = -1;
		final NodeList childNodes = node.getChildNodes();
		// With the flag set, the first child is handled before the length check.
		boolean skipBoundCheck = Config.enabled;
		for (int i = 0; skipBoundCheck || i < childNodes.getLength(); ++i) {
			skipBoundCheck = false;
			if (childNodes.item(i).getNodeName().compareTo(ValueFlagMessage.lookupStrings[1]) == 0) {
				final Node firstChild = childNodes.item(i).getFirstChild();
				// A matching element with no child is skipped, and value and valid keep what they
				// had.
				if (childNodes.item(i).getFirstChild() == null) {
					continue;
				}
				final String text = firstChild.getNodeValue().trim();
				// String.matches requires the whole trimmed text to fit the pattern. A later
				// matching child overwrites an earlier value.
				if (!text.matches(ValueFlagMessage.lookupStrings[0])) {
					continue;
				}
				// Text that fits the pattern but is outside int range makes parseInt throw
				// NumberFormatException, which leaves the constructor.
				this.value = Integer.parseInt(text);
				this.valid = true;
				if (!Config.enabled) {
					continue;
				}
			}
			// Whitespace between elements arrives as text nodes and passes. Comments and other
			// elements stop construction.
			if (childNodes.item(i).getNodeType() != Node.TEXT_NODE) {
				throw new InstantiationException(ValueFlagMessage.lookupStrings[2]);
			}
		}
	}
	
	public final boolean isValid() {
		return this.valid;
	}
	
	public final int getValue() {
		return this.value;
	}
}
