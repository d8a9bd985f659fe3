/*
 * Reads a configuration element from a DOM node and turns it into a status flag and a numeric
 * code. The constructor scans the node's direct children for elements named by tagNames[2] that
 * have content, and compares each child's trimmed text against the other decoded tag strings. A
 * child that matches sets code to a value from 27 to 31. The static block fills the tag strings
 * through decode before any constructor runs, and the getters report the result.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoreAssetConfigMessage extends MasterMessage {
	
	/**
	 * Becomes false once any child with the matching name and a first child is found, even if its
	 * text matches no entry.
	 */
	private boolean valid = true;
	/**
	 * Stays -1 when no child text matches; when several children match, the last one scanned sets
	 * the code.
	 */
	private int code = -1;
	private static final String[] tagNames;
	
	public CoreAssetConfigMessage(final int messageType, final Node node) throws Exception {
		super(messageType);
		
		boolean flowFlag = BuildFlags.flowFlag;
		NodeList nodeList = node.getChildNodes();
		// With the flag set, the first child is read before the length check and matching falls through
		for (int counter = 0; (flowFlag && counter == 0) || counter < nodeList.getLength(); counter++) {
			if(nodeList.item(counter).getNodeName().compareTo(this.tagNames[2]) == 0 &&
					nodeList.item(counter).getFirstChild() != null) {
				this.valid = false;
				// Trimming lets surrounding whitespace in the text node still match.
				String nodeValue = nodeList.item(counter).getFirstChild().getNodeValue().trim();
				
				// Without the flag, continue skips the remaining comparisons; with it, every
				// comparison still runs, so the last match in the order 0, 5, 3, 4, 1 decides.
				if(nodeValue.compareTo(this.tagNames[0]) == 0) {
					this.code = 27;
					if(!flowFlag)
						continue;
				}
				
				if(nodeValue.compareTo(this.tagNames[5]) == 0) {
					this.code = 28;
					if(!flowFlag)
						continue;
				}

				if(nodeValue.compareTo(this.tagNames[3]) == 0) {
					this.code = 29;
					if(!flowFlag)
						continue;
				}
				
				if(nodeValue.compareTo(this.tagNames[4]) == 0){
					this.code = 30;
					if(!flowFlag)
						continue;
				}
				
				if(nodeValue.compareTo(this.tagNames[1]) == 0) {
					this.code = 31;
				}
			}
		}
	}
	
	public boolean getValid() {
		return this.valid;
	}
	
	public int getCode() {
		return this.code;
	}
	
	
	private static final String firstString;
	private static final String secondString;
	private static final String thirdString;
	private static final String fourthString;
	private static final String fifthString;
	private static final String sixthString;
	static {
		fifthString = decode("");
		sixthString = decode("");
		secondString = decode("");
		thirdString = decode("");
		fourthString = decode("");
		firstString = decode("");
		tagNames = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
	}

	// Strings are stored masked with a rolling five-value XOR key
	private static String decode(final String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 55;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
