/*
 * Builds a channel message either from values passed in directly or by reading the child elements
 * of a DOM channel node. The node constructor makes one pass over the children and compares each
 * element name with entries of tagNames and with the fixed names "transferred", "total" and
 * "progress". A matched element's text becomes the name, a numeric channel code, a numeric band
 * code, or one of the progress counters. Class initialization runs the static block first, so
 * tagNames is always filled before any constructor reads it. The getters only return the stored
 * fields.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoreAssetChannelMessage extends MasterMessage {

	private String name;
	private int channelCode;
	private int bandCode;
	private long transferred;
	private long total;
	private int progress;

	private static final String constA;
	private static final String constB;
	private static final String constC;
	private static final String constD;
	private static final String constE;
	private static final String constF;
	private static final String constG;
	private static final String constH;
	private static final String tagNames[];

	static
	{
		constF = decode("");
		constA = decode("");
		constD = decode("");
		constE = decode("");
		constB = decode("");
		constH = decode("");
		constG = decode("");
		constC = decode("");
		// tagNames gets nine entries because the node constructor reads indices 0 through 8, so
		// the size and order here must match those uses.
		String as[] = new String[9];
		as[0] = decode("");
		as[1] = decode("");
		as[2] = decode("");
		as[3] = decode("");
		as[4] = decode("");
		as[5] = decode("");
		as[6] = decode("");
		as[7] = decode("");
		as[8] = decode("");
		tagNames = as;
	}

	// XOR-decodes a string literal with a five-value repeating key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends on the character position modulo 5, so the cycle repeats every five
			// characters; for example, index 7 uses the same key as index 2.
			switch (i % 5) {
				case 0:
					key = 120;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 77;
					break;
			}
			// XOR with the same key undoes itself, so each character needs only the one operation.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public final int getBandCode() {
		return bandCode;
	}

	public final int getChannelCode() {
		return channelCode;
	}

	public final String getName() {
		return name;
	}

	/** Bytes transferred so far. */
	public final long getTransferred() {
		return transferred;
	}

	/** Bytes to transfer in all. */
	public final long getTotal() {
		return total;
	}

	/** Progress in per cent. */
	public final int getProgress() {
		return progress;
	}

	/**
	 * transferred, total and progress stay at zero when this constructor is used.
	 */
	public CoreAssetChannelMessage(int msgId, String name, int channelCode, int bandCode) {
		super(msgId);
		this.name = name;
		this.channelCode = channelCode;
		this.bandCode = bandCode;
	}

	public CoreAssetChannelMessage(int msgId, Node channelNode) throws Exception {
		super(msgId);

		// Default values
		name = tagNames[5];
		// -1 stays when no matching child is present or when the child's text matches none of the
		// known codes.
		channelCode = -1;
		bandCode = -1;

		// retrieving the channel node's child nodes
		NodeList channelSubnodes = channelNode.getChildNodes();

		// A later child with the same element name overwrites an earlier one, and children with
		// unmatched names are ignored.
		for (int i = 0; i < channelSubnodes.getLength(); i++) {
			// Empty elements have no first child, so they skip this branch and are tested against
			// the later names.
			if (channelSubnodes.item(i).getNodeName().compareTo(tagNames[3]) == 0
					&& channelSubnodes.item(i).getFirstChild() != null) {
				this.name = channelSubnodes.item(i).getFirstChild().getNodeValue().trim();
			} else if (channelSubnodes.item(i).getNodeName().compareTo(tagNames[0]) == 0
					&& channelSubnodes.item(i).getFirstChild() != null) {
				String code = channelSubnodes.item(i).getFirstChild().getNodeValue().trim();
				if (code.compareTo(tagNames[7]) == 0) {
					this.channelCode = 72;
				} else if (code.compareTo(tagNames[4]) == 0) {
					this.channelCode = 73;
				} else if (code.compareTo(tagNames[2]) == 0) {
					this.channelCode = 74;
				}
			} else if (channelSubnodes.item(i).getNodeName().compareTo(tagNames[8]) == 0
					&& channelSubnodes.item(i).getFirstChild() != null) {
				String code = channelSubnodes.item(i).getFirstChild().getNodeValue().trim();
				if (code.compareTo(tagNames[1]) == 0) {
					this.bandCode = 36;
				} else if (code.compareTo(tagNames[6]) == 0) {
					this.bandCode = 37;
				}
			} else if (channelSubnodes.item(i).getNodeName().equals("transferred")) {
				// Unlike the branches above, this branch does not check for a first child;
				// Long.parseLong throws NumberFormatException on text that is not a whole number,
				// and that exception leaves the constructor.
				this.transferred = Long.parseLong(FileUtil.readText(channelSubnodes.item(i)));
			} else if (channelSubnodes.item(i).getNodeName().equals("total")) {
				this.total = Long.parseLong(FileUtil.readText(channelSubnodes.item(i)));
			} else if (channelSubnodes.item(i).getNodeName().equals("progress")) {
				// The int that FileUtil.parseNode returns is stored as given, without any range
				// check against 0 to 100.
				this.progress = FileUtil.parseNode(channelSubnodes.item(i));
			}
		}
	}
}
