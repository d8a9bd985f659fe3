/*
 * Carries a single long value, either given directly or parsed from the text of child elements
 * whose name equals lookupStrings[0]. The value is -1 when no such child has content, and each
 * later matching child overwrites the earlier one. A parse failure is rethrown as a plain
 * Exception whose message wraps the offending text between two decoded strings.
 */
package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.nokia.em.bts.rp.master.message.MasterMessage;

public class LongValueMessage extends MasterMessage {
    private long value;
    
    public LongValueMessage(final int coreId, final long value) {
        super(coreId);
        this.value = value;
    }
    
    public LongValueMessage(final int coreId, final Node node) throws Exception {
        super(coreId);
        // Starts as lookupStrings[3], so the error message has text even if the failure occurs
        // before s is reassigned.
        String s = LongValueMessage.lookupStrings[3];
        // The value used when no matching child has content; it looks the same as a parsed -1.
        this.value = -1L;
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            try {
                // Children without a first child are skipped before the name is checked.
                if (childNodes.item(i).getFirstChild() != null && childNodes.item(i).getNodeName().equals(LongValueMessage.lookupStrings[0])) {
                    s = childNodes.item(i).getFirstChild().getNodeValue().trim();
                    // " 42 " trims to 42; "4.2" or a value beyond the long range throws
                    // NumberFormatException, which the catch below handles.
                    this.value = Long.parseLong(s);
                }
            }
            catch (Exception ex) {
                // The message is lookupStrings[2], then the failing text, then lookupStrings[1];
                // the caught exception is not attached as the cause.
                throw new Exception(LongValueMessage.lookupStrings[2] + s + LongValueMessage.lookupStrings[1]);
            }
        }
    }
    
    public final long getValue() {
        return this.value;
    }
    
    private static final String decodedConstant;
    private static final String[] lookupStrings;
    
    static {
        // The leading encoded literal fills the constant field, the rest fill lookupStrings in order.
        decodedConstant = decode("");
        final String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        lookupStrings = decoded;
    }

    /**
     * XORs the character at position i with a key chosen by i % 5 (44, 124, 43, 113, 49); applying
     * it twice returns the input.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
