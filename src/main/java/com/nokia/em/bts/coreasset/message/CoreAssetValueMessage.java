/*
 * Reads a type code and a text value from the child elements of a DOM node. The constructor sets
 * typeCode to 28 and then visits each child whose first child carries a non-null node value. A
 * child named tagNames[0] maps its trimmed text to 36 or 37, and a child named tagNames[1]
 * supplies the value text. tagNames is filled by the static block through decode during class
 * initialization, before any instance is built.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoreAssetValueMessage
    extends MasterMessage
{

    private int typeCode;
    private String value;

    public int getTypeCode() {
        return typeCode;
    }

    public String getValue() {
        return value;
    }

    private static final String constA;
    private static final String constB;
    private static final String constC;
    private static final String constD;
    private static final String tagNames[];

    public CoreAssetValueMessage(int msgId, Node channelNode) throws Exception {
        super(msgId);
        // 28 is kept when no type child is found or when its text matches neither known code.
        this.typeCode = 28;
        NodeList typeSubnodes = channelNode.getChildNodes();

        for (int i = 0; i < typeSubnodes.getLength(); i++) {
            final Node currentNode = typeSubnodes.item(i);
            // In DOM, an element's node value is null, so the checks below skip any child whose
            // first child is an element rather than text.
            if (currentNode.hasChildNodes()) {
                if (currentNode.getFirstChild() != null) {
                    if (currentNode.getFirstChild().getNodeValue() != null) {
                        if (currentNode.getNodeName().equals(tagNames[0])) {
                                final String code = currentNode.getFirstChild().getNodeValue().trim();
                                if (code.equals(tagNames[2])) {
                                	this.typeCode = 36;
                                } else if (code.equals(tagNames[3])) {
                                	this.typeCode = 37;
                                }
                        } else if (currentNode.getNodeName().equals(tagNames[1])) {
                            // value stays null if no such child exists, and when there are
                            // duplicates the last one wins.
                            this.value = currentNode.getFirstChild().getNodeValue().trim();
                        }
                    }
                }
            }
        }
    }

    static
    {
        constB = decode("");
        constD = decode("");
        constA = decode("");
        constC = decode("");
        // Four entries are created because the constructor reads indices 0 through 3.
        String as[] = new String[4];
        as[0] = decode("");
        as[1] = decode("");
        as[2] = decode("");
        as[3] = decode("");
        tagNames = as;
    }

    // XOR-decodes a string literal with a five-value repeating key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by character position modulo 5, so positions 0 and 5 use the same
            // key.
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
