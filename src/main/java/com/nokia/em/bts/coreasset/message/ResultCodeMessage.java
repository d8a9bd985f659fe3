/*
 * Represents a master message carrying an integer status code, given directly or derived from a
 * DOM document. The node-based constructor finds elements by a tag name from a static table,
 * compares the first one's trimmed text with table entries in a fixed order, and keeps the code of
 * the first match, or -1 if none match. The static initializer fills the table once at class load
 * by XOR-ing each character with a key that cycles every five positions.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResultCodeMessage extends MasterMessage {

	/**
	 * Holds -1 when the node-based constructor finds no matching entry.
	 */
	private int statusCode;
	
	private final static String lookupK;
	private final static String lookupL;
	private final static String lookupM;
	private final static String lookupN;
	private final static String lookupO;
	private final static String lookupP;
	private final static String lookupQ;
	private final static String lookupR;
	private final static String lookupS;
	private final static String lookupT;
	private final static String lookupU;
	/**
	 * Eleven strings: index 10 is the tag name searched for, and indexes 0 to 9 are the texts
	 * compared against.
	 */
	private final static String lookupStrings[];
	
	public ResultCodeMessage(int id, int statusCode) {
		super(id);
		this.statusCode = statusCode;
	}

	public ResultCodeMessage(int id, Node resultCodeNode) throws Exception {
		super(id);
		this.statusCode = -1;
		// Searches the whole owner document, so resultCodeNode only serves to reach it; if no
		// element matches or the first has no child, the chained calls below throw a
		// NullPointerException.
		NodeList resultCodeNodeList = resultCodeNode.getOwnerDocument().getElementsByTagName(lookupStrings[10]);
		// The first matching value decides the status code
		if (resultCodeNodeList.item(0).getFirstChild().getNodeValue().trim().compareTo(lookupStrings[7]) == 0) {
			// Checks run in index order 7, 9, 3, 5, 2, 8, 4, 1, 0, 6, so if two entries were
			// equal, the earlier check would win.
			this.statusCode = 34;
			return;
		}
		if (resultCodeNodeList.item(0).getFirstChild().getNodeValue().trim().compareTo(lookupStrings[9]) == 0) {
			this.statusCode = 39;
			return;
		}
		if (resultCodeNodeList.item(0).getFirstChild().getNodeValue().trim().compareTo(lookupStrings[3]) == 0) {
			this.statusCode = 40;
			return;
		}
		if (resultCodeNodeList.item(0).getFirstChild().getNodeValue().trim().compareTo(lookupStrings[5]) == 0) {
			this.statusCode = 58;
			return;
		}
		if (resultCodeNodeList.item(0).getFirstChild().getNodeValue().trim().compareTo(lookupStrings[2]) == 0) {
			this.statusCode = 59;
			return;
		}
		if (resultCodeNodeList.item(0).getFirstChild().getNodeValue().trim().compareTo(lookupStrings[8]) == 0) {
			this.statusCode = 105;
			return;
		}
		if (resultCodeNodeList.item(0).getFirstChild().getNodeValue().trim().compareTo(lookupStrings[4]) == 0) {
			this.statusCode = 106;
			return;
		}
		if (resultCodeNodeList.item(0).getFirstChild().getNodeValue().trim().compareTo(lookupStrings[1]) == 0) {
			this.statusCode = 107;
			return;
		}
		if (resultCodeNodeList.item(0).getFirstChild().getNodeValue().trim().compareTo(lookupStrings[0]) == 0) {
			this.statusCode = 108;
			return;
		}
		if (resultCodeNodeList.item(0).getFirstChild().getNodeValue().trim().compareTo(lookupStrings[6]) == 0) {
			this.statusCode = 27;
			return;
		}
		// Reached only when no entry equals the trimmed text.
		this.statusCode = -1;
	}

	public final int getStatusCode() {
		return statusCode;
	}

	static {
		// Twenty-two entries: the first eleven go to the named fields and the last eleven to
		// lookupStrings.
		String encodedLookupStrings[] = {
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", ""
		};
		String decodedStrings[] = new String[encodedLookupStrings.length];
		
		int i, encodedStringIndex;
		char encodedStringCharacters[], temp;
		
		for (encodedStringIndex = 0; encodedStringIndex < encodedLookupStrings.length; encodedStringIndex++) {
			encodedStringCharacters = encodedLookupStrings[encodedStringIndex].toCharArray();
			// Each character is XOR-ed with a five-step rotating key
			i = 0;
			while (i < encodedStringCharacters.length) {
				temp = encodedStringCharacters[i];
				// Position 7 gives 7 % 5 = 2, so that character is XOR-ed with 0x2B, the same key
				// as position 1.
				switch(i % 5) {
				case 0:
					encodedStringCharacters[i] = (char) (temp ^ 0xF);
					break;
				case 1:
					encodedStringCharacters[i] = (char) (temp ^ 0x2B);
					break;
				case 2:
					encodedStringCharacters[i] = (char) (temp ^ 0x2B);
					break;
				case 3:
					encodedStringCharacters[i] = (char) (temp ^ 0x37);
					break;
				default:
					encodedStringCharacters[i] = (char) (temp ^ 0x6A);
					break;
				}
				i++;
			}
			// Interning makes equal results share one instance.
			decodedStrings[encodedStringIndex] = new String(encodedStringCharacters).intern();
		}
		
		lookupL = decodedStrings[0];
		lookupP = decodedStrings[1];
		lookupS = decodedStrings[2];
		lookupQ = decodedStrings[3];
		lookupU = decodedStrings[4];
		lookupO = decodedStrings[5];
		lookupM = decodedStrings[6];
		lookupR = decodedStrings[7];
		lookupT = decodedStrings[8];
		lookupN = decodedStrings[9];
		lookupK = decodedStrings[10];
		
		lookupStrings = new String[11];
		// Copies entries 11 to 21 into slots 0 to 10, which the constructor indexes.
		System.arraycopy(decodedStrings, 11, lookupStrings, 0, 11);
	}
	
}
