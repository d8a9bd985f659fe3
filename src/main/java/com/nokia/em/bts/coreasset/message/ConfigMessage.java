/*
 * Holds a hardware configuration (a ConfigParams) as a master message, built either from a
 * caller-supplied ConfigParams and destination or from the child elements of an XML node. When
 * reading XML, each child element's name is compared with a static table of eleven names, and the
 * matching index selects which setParamN receives the element's trimmed text. The static
 * initializer fills that table once when the class loads, before either constructor can run.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.coreasset.scenario.hwmanagement.ConfigParams;
import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigMessage extends MasterMessage {

	/**
	 * Starts as a fresh object so the XML constructor has somewhere to write; the other
	 * constructor replaces it with the caller's object.
	 */
	private ConfigParams hwManagement = new ConfigParams();
	/**
	 * Only the first constructor sets this; the XML constructor leaves it null.
	 */
	private DestinationType destination;
	/**
	 * Index N holds the element name routed to setParamN, for N from 0 to 10.
	 */
	private static final String[] nodeNames;

	/**
	 * Constructor for constructing a request that sends the given configuration
	 */
	public ConfigMessage(int id, ConfigParams params, DestinationType type) {
		super(id);
		hwManagement = params;
		destination = type;
	}

	/**
	 * Constructor for constructing message from XML
	 */
	public ConfigMessage(int id, Node rootNode) throws Exception {
		super(id);

		// Every XML-built configuration is marked ACTIVE before any parameter is applied.
		hwManagement.setState(ConfigParams.HardwareState.ACTIVE);

		NodeList param_nodes = rootNode.getChildNodes();
		// with the flag set, the first child is read before the length is checked
		for (int nodeIdx = 0; (nodeIdx == 0 && BuildFlags.enabled) || nodeIdx < param_nodes.getLength(); nodeIdx++) {

			// The value comes from the element's first child, so elements with no children are
			// skipped by the null check.
			Node node = param_nodes.item(nodeIdx).getFirstChild();
			if (node != null) {
				try {
					// With the flag off, a match skips the remaining comparisons for this element,
					// so at most one setter runs; with it on, all eleven comparisons run. Each
					// catch rethrows unchanged, so exceptions from the lookup, trim or setter
					// leave the constructor.
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[1])) {
						hwManagement.setParam1(node.getNodeValue().trim());
						if (!BuildFlags.enabled)
							continue;
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[7])) {
						hwManagement.setParam7(node.getNodeValue().trim());
						if (!BuildFlags.enabled)
							continue;
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[4])) {
						hwManagement.setParam4(node.getNodeValue().trim());
						if (!BuildFlags.enabled)
							continue;
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[8])) {
						hwManagement.setParam8(node.getNodeValue().trim());
						if (!BuildFlags.enabled)
							continue;
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[3])) {
						hwManagement.setParam3(node.getNodeValue().trim());
						if (!BuildFlags.enabled)
							continue;
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[5])) {
						hwManagement.setParam5(node.getNodeValue().trim());
						if (!BuildFlags.enabled)
							continue;
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[9])) {
						hwManagement.setParam9(node.getNodeValue().trim());
						if (!BuildFlags.enabled)
							continue;
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[0])) {
						hwManagement.setParam0(node.getNodeValue().trim());
						if (!BuildFlags.enabled)
							continue;
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[10])) {
						hwManagement.setParam10(node.getNodeValue().trim());
						if (!BuildFlags.enabled)
							continue;
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[6])) {
						hwManagement.setParam6(node.getNodeValue().trim());
						if (!BuildFlags.enabled)
							continue;
					}
				} catch (Exception e) {
					throw e;
				}

				try {
					// Last comparison, so no continue is needed.
					if (param_nodes.item(nodeIdx).getNodeName().equals(nodeNames[2])) {
						hwManagement.setParam2(node.getNodeValue().trim());
					}
				} catch (Exception e) {
					throw e;
				}

			} // if node!=null
		}
	}

	/**
	 * Returns the held reference itself, so changes made through it affect this message.
	 */
	public ConfigParams getHwManagement() {
		return hwManagement;
	}

	static {
		// Eleven slots, one for each name the constructor compares against.
		String[] obfStrings = new String[11];

		int i = 0;
		int state = -1;
		String origStr = "";

		decode: while (true) {
			// each character is XORed with a key that repeats every five characters
			char key[] = origStr.toCharArray();
			int idx = key.length;
			int ibt = 0;
			while (idx > ibt) {
				char c = key[ibt];
				key[ibt] = (char) (c ^ ((ibt % 5) != 0 ? ((ibt % 5) != 1 ? ((ibt % 5) != 2 ? ((ibt % 5) != 3 ? 16
						: 61) : 34) : 27) : 75));
				ibt++;
			}
			String decoded = new String(key).intern();

			// State starts at -1, so the default branch fills slot 0; each of states 0 to 8 fills
			// slot i and moves to the next index, and state 9 fills slot 10 and leaves the loop.
			// Trace: -1 fills 0, 0 fills 1, and so on up to 9, which fills 10.
			switch (state) {
			case 0:
				obfStrings[i] = decoded;
				i = 2;
				origStr = "";
				state = 1;
				continue;
			case 1:
				obfStrings[i] = decoded;
				i = 3;
				origStr = "";
				state = 2;
				continue;
			case 2:
				obfStrings[i] = decoded;
				i = 4;
				origStr = "";
				state = 3;
				continue;
			case 3:
				obfStrings[i] = decoded;
				i = 5;
				origStr = "";
				state = 4;
				continue;
			case 4:
				obfStrings[i] = decoded;
				i = 6;
				origStr = "";
				state = 5;
				continue;
			case 5:
				obfStrings[i] = decoded;
				i = 7;
				origStr = "";
				state = 6;
				continue;
			case 6:
				obfStrings[i] = decoded;
				i = 8;
				origStr = "";
				state = 7;
				continue;
			case 7:
				obfStrings[i] = decoded;
				i = 9;
				origStr = "";
				state = 8;
				continue;
			case 8:
				obfStrings[i] = decoded;
				i = 10;
				origStr = "";
				state = 9;
				continue;
			case 9:
				obfStrings[i] = decoded;
				break decode;
			default:
				obfStrings[i] = decoded;
				i = 1;
				origStr = "";
				state = 0;
			}
		}
		// Published only after all eleven slots are filled.
		nodeNames = obfStrings;
	}
} // Class end
