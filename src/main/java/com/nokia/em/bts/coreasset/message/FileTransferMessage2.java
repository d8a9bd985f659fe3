/*
 * Builds a FileTransferRequest from an XML node. It scans the node's direct children for elements
 * named lookupStrings[0], then scans each such element's children and copies their trimmed text
 * into the request's path, host, user name and password. Only grandchildren that have child nodes
 * are read, and a later matching element overwrites an earlier one. The filled request is fetched
 * with getTransfer after construction.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileTransferMessage2 extends MasterMessage {
	
	private FileTransferRequest transfer;
	
	
	public FileTransferMessage2 (int sequence, Node xmlDocument) throws Exception
	{
		super(sequence);
		
		boolean flag = BuildFlags.debug;
		NodeList list = xmlDocument.getChildNodes();
		transfer = new FileTransferRequest();
		// The path is preset so the request carries one even when no path element is found.
		transfer.setPath("");
		
		// in debug mode the first child is visited without checking the bound
		for (int outer = 0; (outer == 0 && flag) || outer < list.getLength(); outer = outer + 1)
		{
			if (list.item(outer).getNodeName().compareTo(lookupStrings[0]) == 0)
			{
				NodeList list_child = list.item(outer).getChildNodes();
				// With the debug flag set, the first grandchild is visited regardless of the list
				// length, as in the outer loop.
				for (int inner = 0; (inner == 0 && flag) || inner < list_child.getLength(); inner = inner + 1)
				{
					Node node_inner = list_child.item(inner);
					// Outside debug mode the first matching name ends this block, so each
					// grandchild sets at most one field; in debug mode all four names are tested.
					rof3:
					if (node_inner.hasChildNodes())
					{
						if (node_inner.getNodeName().compareTo(lookupStrings[2]) == 0)
						{
							transfer.setPath(node_inner.getFirstChild().getNodeValue().trim());
							if (!flag) break rof3;
						}
						if (node_inner.getNodeName().compareTo(lookupStrings[3]) == 0)
						{
							transfer.setHost(node_inner.getFirstChild().getNodeValue().trim());
							if (!flag) break rof3;
						}
						if (node_inner.getNodeName().compareTo(lookupStrings[4]) == 0)
						{
							transfer.setUserName(node_inner.getFirstChild().getNodeValue().trim());
							if (!flag) break rof3;
						}
						if (node_inner.getNodeName().compareTo(lookupStrings[1]) == 0)
						{
							// The password is converted to a char array, the form setPassword
							// takes here.
							transfer.setPassword(node_inner.getFirstChild().getNodeValue().trim().toCharArray());
						}
					}
				}
			}
		}
	}
	
	public FileTransferRequest getTransfer()
	{
		return transfer;
	}
	
	private static final String textConstant1;
	private static final String textConstant2;
	private static final String textConstant3;
	private static final String textConstant4;
	private static final String textConstant5;
	/**
	 * Names compared against element names, by index: 0 selects the container element, and among
	 * its children 2 is the path, 3 the host, 4 the user name and 1 the password.
	 */
	private static final String[] lookupStrings;
	
	static {
		textConstant1 = decode("");
		textConstant2 = decode("");
		textConstant4 = decode("");
		textConstant5 = decode("");
		textConstant3 = decode("");
		lookupStrings = new String[] {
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
		// Each character is XORed with one of five keys picked by its index modulo 5, so the same
		// pass undoes itself; the interned result is returned.
		char[] array = encoded.toCharArray();
		for (int i = 0; i < array.length; i++)
		{
			char v = array[i];
			switch (i % 5)
			{
			case 0:
				v = (char)(v ^ '?');
				break;
			case 1:
				v = (char)(v ^ 'W');
				break;
			case 2:
				v = (char)(v ^ 'C');
				break;
			case 3:
				v = (char)(v ^ 0x5);
				break;
			default:
				v = (char)(v ^ 'T');
			}
			array[i] = v;
		}
		return new String(array).intern();
	}
}
