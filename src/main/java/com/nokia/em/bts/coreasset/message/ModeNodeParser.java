/*
 * Reads a numeric mode from a DOM element. Children named tagNames[1] have their trimmed text
 * compared with three decoded strings and mapped to 0x24, 0x4D or 0x25. Text nodes are ignored,
 * and any other child stops construction with an exception. The static initializer fills the tag
 * strings before the constructor can use them.
 */
package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModeNodeParser extends com.nokia.em.bts.rp.master.message.MasterMessage {

	private int mode;
	
	// ---- Tag definitions begin here ----
	
	private static final String tagFirst,
	tagSecond,
	tagThird,
	tagFourth;
	
	private static final String[] tagNames;
	
	static{
		// Indices 0, 2 and 3 are the accepted values, index 1 is the child name, and index 4 is
		// the exception message.
		String[] myToken_strings = new String[5];
		tagFourth = decode("");
		tagFirst = decode("");
		tagSecond = decode("");
		tagThird = decode("");
		myToken_strings[0] = decode("");
		myToken_strings[1] = decode("");
		myToken_strings[2] = decode("");
		myToken_strings[3] = decode("");
		myToken_strings[4] = decode("");
		tagNames = myToken_strings;
	}
	
	// Undoes the XOR masking of the stored string constants
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// Uses the same five-position XOR cycle as the other parser, but with its own keys;
			// for example, index 6 gives 6 % 5 = 1, so key 116.
			switch (i % 5)
			{
				case 0: key = 62; break;
				case 1: key = 116; break;
				case 2: key = 119; break;
				case 3: key = 41; break;
				default: key = 46; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	// ---- Tag definitions end here ----
	
	/** Creates a new instance of ModeNodeParser */
	public ModeNodeParser(int id, Node node) throws Exception {
		super(id);
		
		// The mode stays -1 when nothing matches. An unrecognised value leaves the previous mode
		// in place, so the last recognised child wins.
		this.mode = -1;
		NodeList misc_nodes = node.getChildNodes();
		
		for (int i=0;i<misc_nodes.getLength();i++)
		{
			if (misc_nodes.item(i).getNodeName().compareTo(tagNames[1])==0 &&
					misc_nodes.item(i).getFirstChild()!= null ){
				String tmp = misc_nodes.item(i).getFirstChild().getNodeValue().trim();
				
				if (tmp.compareTo(tagNames[0])==0)
					this.mode=0x24;
				
				else if (tmp.compareTo(tagNames[2])==0)
					this.mode=0x4D;
				
				else if (tmp.compareTo(tagNames[3])==0)
					this.mode=0x25;
				
			}
			else if (misc_nodes.item(i).getNodeType()==Node.TEXT_NODE)
			{}
			else
				throw new InstantiationException(tagNames[4]);
		}
	}
	
	/**
	 * A value of -1 means no recognised mode was found.
	 */
	public final int getMode() {
		return mode;
	}
}
