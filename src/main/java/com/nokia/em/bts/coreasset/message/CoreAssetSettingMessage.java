/*
 * Parses a settings message from the child elements of an XML node into three results: a numeric
 * code, a numeric kind and a text value, each read through a getter. The parsing constructor walks
 * the node's direct children once and compares each child's name and first-child text against
 * entries of lookupStrings. A matching child overwrites the field it sets, so a later matching
 * child wins over an earlier one. The other constructor takes the code directly and leaves kind
 * and value unset.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoreAssetSettingMessage extends MasterMessage {
	private int code;
	private int kind;
	private String value;

	/**
	 * Sets only the code, so kind stays 0 and value stays null.
	 */
	public CoreAssetSettingMessage (int sequence, int code)
	{
		super(sequence);
		this.code = code;
	}
	
	public CoreAssetSettingMessage(int seq, Node xmlDocument) throws Exception
	{
		super(seq);
		// BuildFlags.debug changes both the loop bound and whether the labelled breaks below are
		// taken.
		boolean debug_mode = BuildFlags.debug;
		
		// -1 marks that no recognised element was seen, and it remains if no child name or text
		// matches.
		code = -1;
		kind = -1;
		try
		{
			NodeList nodeList = xmlDocument.getChildNodes();
			
			// in debug mode the first child is visited without checking the bound
			for (int i = 0; (i == 0 && debug_mode) || i < nodeList.getLength(); ++i)
			{
				// The label names this if block, so break rof2 leaves it after the first matching
				// text and skips the second comparison; with debug set it falls through and both
				// comparisons run.
				rof2:
				if (nodeList.item(i).getNodeName().compareTo(lookupStrings[6]) == 0)
				{
					if (nodeList.item(i).getFirstChild() != null)
					{
						String text = nodeList.item(i).getFirstChild().getNodeValue().trim();
						if (text.compareTo(lookupStrings[1]) == 0)
						{
							code = 36;
							if(!debug_mode) break rof2;
						}
						if (text.compareTo(lookupStrings[8]) == 0)
						{
							code = 37;
						}
					}
				}
				// Same pattern as above: outside debug mode the first matching text ends the
				// block, so a text equal to lookupStrings[5] yields kind 2 without testing indices
				// 7, 4 or 3.
				rof3:
				if (nodeList.item(i).getNodeName().equalsIgnoreCase(lookupStrings[0]))
				{
					if (nodeList.item(i).getFirstChild() != null)
					{
						String skuValue = nodeList.item(i).getFirstChild().getNodeValue().trim();
						if (skuValue.equalsIgnoreCase(lookupStrings[5]))
						{
							kind = 2;
							if(!debug_mode) break rof3;
						}
						if (skuValue.equalsIgnoreCase(lookupStrings[7]))
						{
							kind = 1;
							if(!debug_mode) break rof3;
						}
						if (skuValue.equalsIgnoreCase(lookupStrings[4]))
						{
							kind = 3;
							if(!debug_mode) break rof3;
						}
						if (skuValue.equalsIgnoreCase(lookupStrings[3]))
						{
							kind = 4;
						}
					}
				}
				// No text comparison here: the trimmed text is stored as is, and value stays null
				// when no such child with text appears.
				if (nodeList.item(i).getNodeName().equalsIgnoreCase(lookupStrings[2]))
				{
					if (nodeList.item(i).getFirstChild() != null)
					{
						String powerLevel = nodeList.item(i).getFirstChild().getNodeValue().trim();
						value = powerLevel;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while walking the children, such as a missing text node, reaches the
			// caller unchanged.
			throw e;
		}
	}
	
	public final int getCode()
	{
		return code;
	}
	
	public final int getKind()
	{
		return kind;
	}
	
	public final String getValue()
	{
		return value;
	}
	
	private static final String textConstant1;
	private static final String textConstant2;
	private static final String textConstant3;
	private static final String textConstant4;
	private static final String textConstant5;
	private static final String textConstant6;
	private static final String textConstant7;
	private static final String textConstant8;
	private static final String textConstant9;
	/**
	 * Element names and text values the parsing constructor compares against, by index: 6, 0 and 2
	 * are child names; 1 and 8 select the code; 5, 7, 4 and 3 select the kind.
	 */
	private static final String[] lookupStrings;
	
	static {
		textConstant3 = decode("");
		textConstant2 = decode("");
		textConstant7 = decode("");
		textConstant5 = decode("");
		textConstant6 = decode("");
		textConstant1 = decode("");
		textConstant9 = decode("");
		textConstant8 = decode("");
		textConstant4 = decode("");
		lookupStrings = new String[] {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
		};
	}
	
	/** Undoes the XOR encoding of the string constants. */
	private static String decode(String encoded)
	{
		// Each character is XORed with a key chosen by its position modulo 5, so the key repeats
		// every five characters and running the same pass twice restores the input; the result is
		// interned.
		char[] array = encoded.toCharArray();
		for (int i = 0; i < array.length; i++)
		{
			char v = array[i];
			switch (i % 5)
			{
			case 0:
				v = (char)(v ^ 76);
				break;
			case 1:
				v = (char)(v ^ 73);
				break;
			case 2:
				v = (char)(v ^ 50);
				break;
			case 3:
				v = (char)(v ^ 14);
				break;
			default:
				v = (char)(v ^ 74);
			}
			array[i] = v;
		}
		return new String(array).intern();
	}
}
