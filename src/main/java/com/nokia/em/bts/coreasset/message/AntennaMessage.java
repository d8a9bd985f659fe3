/*
 * Builds a message from a DOM node by scanning its child nodes. A child whose name matches lookup
 * entry 3 supplies the parameter type, and a child matching entry 4 supplies text read through
 * FileUtil; both are stored in one RaeParameter. getType maps the stored type to 36 or 37, and
 * isValid accepts only type 37 with non-null text that differs from entry 2. The static block
 * fills the lookup table when the class loads, before any constructor reads it.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.coreasset.scenario.antennamanagement.raemanagement.RaeParameter;
import com.nokia.em.bts.rp.master.message.Message;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AntennaMessage extends Message
{
	private RaeParameter raeParams;
	private static final String constantK;
	private static final String constantL;
	static final String constantM;
	static final String constantN;
	private static final String[] lookupStrings;
	
	public RaeParameter getParams() {
		return this.raeParams;
	}
	
	public boolean isValid() {
		return this.getType() == 37 && this.raeParams.getText() != null && !AntennaMessage.lookupStrings[2].equals(this.raeParams.getText());
	}
	
	public int getType() {
		int n = -1;
		// Both checks run in order, so if the type matched both entries the later result, 37,
		// would win. With no match the result stays -1.
		if (AntennaMessage.lookupStrings[1].equalsIgnoreCase(this.raeParams.getType())) {
			n = 36;
		}
		if (AntennaMessage.lookupStrings[0].equalsIgnoreCase(this.raeParams.getType())) {
			n = 37;
		}
		return n;
	}
	
	public String getText() {
		return this.raeParams.getText();
	}
	
	public AntennaMessage(final int n, final Node node) throws Exception {
		super(n);
		this.raeParams = new RaeParameter();
		final NodeList childNodes = node.getChildNodes();
		// With the flag set, the first child is handled before the length check.
		boolean skipBoundCheck = Config.enabled;
		for (int i = 0; skipBoundCheck || i < childNodes.getLength(); ++i) {
			skipBoundCheck = false;
			// NodeList.item returns null for an index out of range, so this skip also covers the
			// forced first pass over an empty child list.
			final Node item = childNodes.item(i);
			if (item == null) {
				continue;
			}
			if (item.getNodeName().equals(AntennaMessage.lookupStrings[3])) {
				this.raeParams.setType(item.getTextContent());
				// With the flag off, a type child is not also tested as a text child; with it on,
				// the same child goes on to the text-name check.
				if (!Config.enabled) {
					continue;
				}
			}
			if (item.getNodeName().equals(AntennaMessage.lookupStrings[4])) {
				this.raeParams.setText(FileUtil.readText(item));
			}
		}
	}
	
	static {
		constantN = decode("");
		constantK = decode("");
		constantM = decode("");
		constantL = decode("");
		lookupStrings = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
	}
	
	// String constants are stored XOR-encoded and decoded when the class is loaded.
	private static String decode(final String s) {
		final char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			int key;
			switch (i % 5) {
				case 0: {
					key = 44;
					break;
				}
				case 1: {
					key = 59;
					break;
				}
				case 2: {
					key = 67;
					break;
				}
				case 3: {
					key = 114;
					break;
				}
				default: {
					key = 118;
					break;
				}
			}
			// The key repeats every five characters: index 7 gives 7 % 5 = 2, so that character is
			// XORed with 67.
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
