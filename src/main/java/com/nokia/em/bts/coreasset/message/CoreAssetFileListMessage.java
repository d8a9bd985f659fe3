/*
 * Builds a list of file transfer requests from the children of a message body XML node. The
 * constructor walks those children and turns each one whose name matches a tag constant into a
 * FileTransferRequest, filled from the trimmed text of its child elements. Any other child that is
 * not a text node makes it throw InstantiationException. The static block sets the tag constants
 * once at class load, before any constructor can read them.
 */
package com.nokia.em.bts.coreasset.message;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * Message carrying a list of file entries parsed from an XML node.
 */
public class CoreAssetFileListMessage extends MasterMessage {

	/**
	 * Filled only by the constructor; getEntries returns this same list object.
	 */
	private List<FileTransferRequest> entries = new ArrayList<FileTransferRequest>();

	private static final String headerText;
	private static final String footerText;
	private static final String captionText;
	private static final String detailText;
	private static final String noteText;
	private static final String[] tagNames;

	public CoreAssetFileListMessage(int sessionId, final Node messageBodyFragmentNode) throws Exception {
		super(sessionId);
		// Read once, so the flag stays fixed for the whole parse.
		boolean forceFirstPass = Config.forceFirstPass;

		NodeList fileList = messageBodyFragmentNode.getChildNodes();

		// When the flag is set, the first item is handled before any bounds check
		for (int i = 0; (i == 0 && forceFirstPass) || i < fileList.getLength(); i++) {
			if (fileList.item(i).getNodeName().compareTo(tagNames[3]) == 0) {
				FileTransferRequest request = new FileTransferRequest();
				request.setSoftwarePackageName(null); // Setting softwarePackageName to null before adding

				NodeList items = fileList.item(i).getChildNodes();
				// Each child that has content is compared against four tag constants.
				for (int j = 0; (j == 0 && forceFirstPass) || j < items.getLength(); j++) {
					Node child = items.item(j);

					if (child.hasChildNodes()) {
						try {
							if (child.getNodeName().compareTo(tagNames[2]) == 0) {
								request.setSoftwarePackageName(child.getFirstChild().getNodeValue().trim());
								// With forceFirstPass set there is no continue, so the later
								// comparisons still run on the same child.
								if (!forceFirstPass) {
									continue;
								}
							}
							if (child.getNodeName().compareTo(tagNames[5]) == 0) {
								request.setDetail(child.getFirstChild().getNodeValue().trim());
								if (!forceFirstPass) {
									continue;
								}
							}
							if (child.getNodeName().compareTo(tagNames[1]) == 0) {
								request.setProperty(child.getFirstChild().getNodeValue().trim());
								if (!forceFirstPass) {
									continue;
								}
							}
							if (child.getNodeName().compareTo(tagNames[0]) == 0) {
								request.setChars(child.getFirstChild().getNodeValue().trim().toCharArray());
							}
						}
						catch (Exception e1) {
							// Rethrowing makes the constructor fail, so the partly filled request
							// is never added to entries.
							throw e1;
						}
					}
				}
				entries.add(request);
				// With the flag set, a matched element also falls through to the node-type check
				// below.
				if (!forceFirstPass) {
					continue;
				}
			}
			// Only text nodes may appear between file entries
			if (fileList.item(i).getNodeType() != Node.TEXT_NODE)
				throw new InstantiationException(tagNames[4]);
		}

	}

	public final List<FileTransferRequest> getEntries() {
		return entries;
	}

	// XOR-decodes an obfuscated string constant
	private static String decode(String text) {
		// Each char is XORed with a key picked by its index modulo 5; for example, index 7 gives 7
		// % 5 = 2, so key 52.
		char[] chars = text.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 26;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 52;
				break;
			case 3:
				key = 104;
				break;
			default:
				key = 25;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		// Because XOR undoes itself, decoding the result again gives back the input.
		return new String(chars).intern();
	}

	static {
		noteText = decode("");
		captionText = decode("");
		footerText = decode("");
		detailText = decode("");
		headerText = decode("");

		// The array is filled locally and then assigned, so the final field tagNames is set
		// exactly once.
		String[] names = new String[6];
		names[0] = decode("");
		names[1] = decode("");
		names[2] = decode("");
		names[3] = decode("");
		names[4] = decode("");
		names[5] = decode("");
		tagNames = names;
	}
}
