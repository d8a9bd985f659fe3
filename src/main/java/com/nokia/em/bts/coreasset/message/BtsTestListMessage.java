/*
 * Builds a Vector of BtsTestEntry objects, either a single entry from given values or one per
 * matching element found in the node's owner document. For each matching element that has
 * children, the parsing constructor resets name, id and enabled to defaults, reads those three
 * from child elements, and appends an entry. The numericId, currentName, enabled and currentEntry
 * fields act as scratch state for that loop and keep the last element's values afterwards. Tag
 * names and the two enabled keywords come from lookupStrings, decoded in the static initializer.
 */
package com.nokia.em.bts.coreasset.message;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.nokia.em.bts.coreasset.scenario.btstests.BtsTestEntry;
import com.nokia.em.bts.rp.master.message.MasterMessage;

public class BtsTestListMessage extends MasterMessage {
    /**
     * Raw Vector with initial capacity 10 that grows as entries are appended in document order.
     */
    private final Vector testEntries;
    private int numericId;
    private String currentName;
    private boolean enabled;
    private BtsTestEntry currentEntry;
    
    public BtsTestListMessage(int coreId, String name, int testId, boolean enabled) {
        super(coreId);
        this.currentName = name;
        this.numericId = testId;
        this.enabled = enabled;
        this.testEntries = new Vector(10);
        this.currentEntry = new BtsTestEntry(name, testId, enabled);
        this.testEntries.addElement(this.currentEntry);
    }
    
    public BtsTestListMessage(final int coreId, final Node node) throws Exception {
        super(coreId);
        this.numericId = -1;
        this.currentName = BtsTestListMessage.lookupStrings[2];
        this.testEntries = new Vector(10);
        this.enabled = false;
        this.currentEntry = null;
        // Searches the whole owner document rather than only the subtree under node, so the given
        // node's position does not limit the result.
        final NodeList elementsByTagName = node.getOwnerDocument().getElementsByTagName(BtsTestListMessage.lookupStrings[1]);
        // With no matches the list stays empty and the fields keep id -1 and name
        // lookupStrings[2].
        if (elementsByTagName.getLength() == 0) {
            return;
        }
        for (int i = 0; i < elementsByTagName.getLength(); ++i) {
            final Node item = elementsByTagName.item(i);
            // Matching elements with no child nodes add no entry.
            if (item.hasChildNodes()) {
                final NodeList childNodes = item.getChildNodes();
                // Resetting per element keeps one test's values from leaking into the next; a test
                // without an id child gets -1.
                this.currentEntry = null;
                this.numericId = -1;
                this.currentName = BtsTestListMessage.lookupStrings[4];
                this.enabled = false;
                for (int j = 0; j < childNodes.getLength(); ++j) {
                    final Node child = childNodes.item(j);
                    if (child.getNodeName().equals(BtsTestListMessage.lookupStrings[3])) {
                        // A child element with no content makes getFirstChild return null, and the
                        // resulting exception propagates out of the constructor.
                        this.currentName = child.getFirstChild().getNodeValue().trim();
                    }
                    else if (child.getNodeName().equals(BtsTestListMessage.lookupStrings[5])) {
                        // Trims before parsing, so "12 " gives 12; non-numeric text throws
                        // NumberFormatException out of the constructor.
                        this.numericId = Integer.parseInt(child.getFirstChild().getNodeValue().trim());
                    }
                    else if (child.getNodeName().equals(BtsTestListMessage.lookupStrings[6])) {
                        // Compared case-insensitively; text matching neither keyword leaves
                        // enabled as it was, false after the reset.
                        if (child.getFirstChild().getNodeValue().trim().equalsIgnoreCase(BtsTestListMessage.lookupStrings[0])) {
                            this.enabled = true;
                        }
                        else if (child.getFirstChild().getNodeValue().trim().equalsIgnoreCase(BtsTestListMessage.lookupStrings[7])) {
                            this.enabled = false;
                        }
                    }
                }
                this.currentEntry = new BtsTestEntry(this.currentName, this.numericId, this.enabled);
                this.testEntries.addElement(this.currentEntry);
            }
        }
    }
    
    /**
     * Returns the internal Vector rather than a copy.
     */
    public Vector getTestEntries() {
        return this.testEntries;
    }
    
    private static final String firstConstant;
    private static final String secondConstant;
    private static final String thirdConstant;
    private static final String fourthConstant;
    private static final String fifthConstant;
    private static final String sixthConstant;
    private static final String[] lookupStrings;
    
    static {
        // The leading encoded literals fill the constant fields, the rest fill lookupStrings in order.
        firstConstant = decode("");
        secondConstant = decode("");
        thirdConstant = decode("");
        fourthConstant = decode("");
        fifthConstant = decode("");
        sixthConstant = decode("");
        final String[] decoded = new String[8];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        lookupStrings = decoded;
    }

    /**
     * XORs the character at position i with a key chosen by i % 5 (118, 2, 14, 72, 20); applying
     * it twice returns the input.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
