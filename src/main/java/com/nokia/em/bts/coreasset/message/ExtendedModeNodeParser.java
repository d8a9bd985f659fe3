/*
 * Turns the children of a DOM element into one numeric mode code, or builds the message straight
 * from a code given by the caller. The node constructor walks the child nodes and reads the
 * trimmed text of each child whose name equals tagNames[2]. It maps each recognised text value to
 * a fixed code, which getMode then returns. All tag strings are decoded once, in the static
 * initializer, before any constructor can run.
 */
package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtendedModeNodeParser extends com.nokia.em.bts.rp.master.message.MasterMessage {

	private int mode;
	
	// ---- Tag definitions begin here ----
	
	private static final String tagFirst,
	tagSecond,
	tagThird,
	tagFourth,
	tagFifth,
	tagSixth,
	tagSeventh,
	tagEighth;
	
	private static final String[] tagNames;
	
	static{
		// The length 9 matches the highest index read later, tagNames[8].
		String[] myToken_strings = new String[9];
		tagFourth = decode("");
		tagThird = decode("");
		tagFirst = decode("");
		tagSixth = decode("");
		tagSecond = decode("");
		tagEighth = decode("");
		tagFifth = decode("");
		tagSeventh = decode("");
		myToken_strings[0] = decode("");
		myToken_strings[1] = decode("");
		myToken_strings[2] = decode("");
		myToken_strings[3] = decode("");
		myToken_strings[4] = decode("");
		myToken_strings[5] = decode("");
		myToken_strings[6] = decode("");
		myToken_strings[7] = decode("");
		myToken_strings[8] = decode("");
		tagNames = myToken_strings;
	}
	
	// Undoes the XOR masking of the stored string constants
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, so key
			// 34. Because XOR is its own inverse, applying the same key restores the stored text.
			switch (i % 5)
			{
				case 0: key = 40; break;
				case 1: key = 23; break;
				case 2: key = 34; break;
				case 3: key = 98; break;
				default: key = 98; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	// ---- Tag definitions end here ----

	/**
	 * Generic constructor
	 */
	public ExtendedModeNodeParser(int id, int mode) {
		super(id);
		this.mode = mode;
	}
	
	/**
	 * Creates a new instance of ExtendedModeNodeParser
	 */
	public ExtendedModeNodeParser(int id, Node node) throws Exception {
		super(id);
		
		// The mode stays -1 when no child matches, or when the matching text equals none of the
		// listed values.
		this.mode = -1;
		NodeList misc_nodes = node.getChildNodes();
		
		for (int i = 0; i < misc_nodes.getLength(); i++)
		{
			// A later matching child overwrites the mode set by an earlier one. A child whose name
			// matches but has no first child fails this test and, unless it is a text node, ends
			// in the exception below.
			if (misc_nodes.item(i).getNodeName().compareTo(tagNames[2])==0 &&
					misc_nodes.item(i).getFirstChild()!= null ){
				String tmp = misc_nodes.item(i).getFirstChild().getNodeValue().trim();
				
				if (tmp.compareTo(tagNames[6])==0)
					this.mode=0x24;
				else if (tmp.compareTo(tagNames[1])==0)
					this.mode=0x4D;
				else if (tmp.compareTo(tagNames[0])==0)
					this.mode=0x4F;
				else if (tmp.compareTo(tagNames[7])==0)
					this.mode=0x50;
				else if (tmp.compareTo(tagNames[8])==0)
					this.mode=0x52;
				else if (tmp.compareTo(tagNames[3])==0)
					this.mode=0x53;
				else if (tmp.compareTo(tagNames[5])==0)
					this.mode=0x8B;
			}
			else if (misc_nodes.item(i).getNodeType()==Node.TEXT_NODE)
			{}
			else
				throw new InstantiationException(tagNames[4]);
		}
	}
	
	/**
	 * Returns -1 when parsing found no recognised value; the int constructor stores its argument
	 * unchanged.
	 */
	public final int getMode() {
		return mode;
	}
}
