/*
 * Reads a status code from the node's whole owner document, not only from the given node. It takes
 * the first element with the tag in lookup entry 2, trims the value of that element's first child,
 * and maps four lookup entries to the codes 36, 86, 68 and 146. The code stays -1 when there is no
 * such element, when the element has no children, or when the text matches none of the entries.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.Message;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StatusCodeMessage extends Message
{
	private static final String[] lookupStrings;
	private static final String constantK;
	private static final String constantL;
	private static final String constantM;
	private static final String constantN;
	private static final String constantO;
	private int statusCode;
	
	static {
		constantL = decode("");
		constantO = decode("");
		constantM = decode("");
		constantN = decode("");
		constantK = decode("");
		lookupStrings = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
	}
	
	// String constants are stored XOR-encoded and decoded when the class is loaded.
	private static String decode(final String s) {
		final char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			int key;
			// The five keys repeat by index: character 8 gives 8 % 5 = 3 and is XORed with 113.
			switch (i % 5) {
				case 0: {
					key = 12;
					break;
				}
				case 1: {
					key = 22;
					break;
				}
				case 2: {
					key = 2;
					break;
				}
				case 3: {
					key = 113;
					break;
				}
				default: {
					key = 55;
					break;
				}
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public StatusCodeMessage(final int id, final Node node) throws Exception {
		super(id);
		// This default is what getStatusCode returns after either early return below.
		this.statusCode = -1;
		final NodeList elementsByTagName = node.getOwnerDocument().getElementsByTagName(StatusCodeMessage.lookupStrings[2]);
		if (elementsByTagName.getLength() <= 0 || !elementsByTagName.item(0).hasChildNodes()) {
			return;
		}
		// The first child should be a text node, because under DOM an element child has a null
		// node value.
		final String statusText = elementsByTagName.item(0).getFirstChild().getNodeValue().trim();
		if (statusText.equals(StatusCodeMessage.lookupStrings[4])) {
			this.statusCode = 36;
			// With the flag off, the first match returns at once. With it on, the later
			// comparisons still run, so a later entry that also matched would overwrite the code.
			if (!Config.enabled) {
				return;
			}
		}
		if (statusText.equals(StatusCodeMessage.lookupStrings[0])) {
			this.statusCode = 86;
			if (!Config.enabled) {
				return;
			}
		}
		if (statusText.equals(StatusCodeMessage.lookupStrings[3])) {
			this.statusCode = 68;
			if (!Config.enabled) {
				return;
			}
		}
		if (statusText.equals(StatusCodeMessage.lookupStrings[1])) {
			this.statusCode = 146;
		}
	}
	
	public int getStatusCode() {
		return this.statusCode;
	}
}
