package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class presents the fault information of an Asset message
 */
public class AssetFaultMessage extends MasterMessage
{
	private int statusCode;

	/** The status tag name and the status values compared against its text. */
	private static final String[] MESSAGE_TAG_NAMES;
	private static final String stringConstantA;
	private static final String stringConstantB;
	private static final String stringConstantC;
	private static final String stringConstantD;
	private static final String stringConstantE;

	static
	{
		String[] decodedStrings = new String[5];
		stringConstantE = decode("");
		stringConstantB = decode("");
		stringConstantC = decode("");
		stringConstantA = decode("");
		stringConstantD = decode("");
		decodedStrings[0] = decode("");
		decodedStrings[1] = decode("");
		decodedStrings[2] = decode("");
		decodedStrings[3] = decode("");
		decodedStrings[4] = decode("");
		MESSAGE_TAG_NAMES = decodedStrings;
	}

	/**
	 * Decodes an encoded string constant with a repeating five-value XOR key.
	 */
	private static String decode(String decodeString)
	{
		char[] charArray = decodeString.toCharArray();
		int length = charArray.length;
		int i2 = 0;
		while (i2 < length)
		{
			int xorKey;
			switch (i2 % 5)
			{
				case 0:
					xorKey = 112;
					break;
				case 1:
					xorKey = 7;
					break;
				case 2:
					xorKey = 86;
					break;
				case 3:
					xorKey = 67;
					break;
				default:
					xorKey = 27;
					break;
			}
			charArray[i2] = (char) (charArray[i2] ^ xorKey);
			++i2;
		}
		return (new String(charArray)).intern();
	}

	/**
	 * Initialize the class with the default values
	 * @param reqId - the request Id of the message
	 * @param error - the asset fault error
	 */
	public AssetFaultMessage(int reqId, int error)
	{
		super(reqId);
		
		statusCode = error;
	}

	/**
	 * Initialize the class with the values
	 * @param reqId - the request Id of the message
	 * @param msg - the asset fault message
	 */
	public AssetFaultMessage(int reqId, Node msg) throws Exception
	{
		super(reqId);
		statusCode = -1;

		NodeList statusNodes = msg.getOwnerDocument().getElementsByTagName(MESSAGE_TAG_NAMES[3]);
		if (statusNodes.getLength() == 0)
		{
			statusCode = 34;
			return;
		}
		if ((statusNodes.item(0).getFirstChild().getNodeValue().trim().compareTo(MESSAGE_TAG_NAMES[4]) == 0))
		{
			statusCode = 29;
			return;
		}
		if ((statusNodes.item(0).getFirstChild().getNodeValue().trim().compareTo(MESSAGE_TAG_NAMES[0]) == 0))
		{
			statusCode = 30;
			return;
		}
		if ((statusNodes.item(0).getFirstChild().getNodeValue().trim().compareTo(MESSAGE_TAG_NAMES[2]) == 0))
		{
			statusCode = 31;
			return;
		}
		if ((statusNodes.item(0).getFirstChild().getNodeValue().trim().compareTo(MESSAGE_TAG_NAMES[1]) == 0))
		{
			statusCode = 50;
		}
	}

	/**
	 * Return the status code from the asset fault message
	 */
	public int getStatusCode()
	{
		return statusCode;
	}	
}
