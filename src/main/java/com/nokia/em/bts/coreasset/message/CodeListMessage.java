/*
 * Builds a message that either starts empty or is filled by reading a DOM element. The parsing
 * constructor walks the element's children once. A code child is turned into an integer through a
 * small lookup table. Each item child becomes an ItemRecord, whose own children and one nested
 * group set its fields. Tag names all come from the static strings table, which is filled when the
 * class loads, before any constructor runs.
 */
package com.nokia.em.bts.coreasset.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CodeListMessage extends MasterMessage {

    private final String tagName;
    /**
     * Set only by the parsing constructor and stays null otherwise, which is harmless because only
     * that constructor reaches the lookup in parseContent.
     */
    private Map<String, Integer> codeMap;
    private List<ItemRecord> items;
    private Integer code;

    /**
     * Starting state for a message built in code: an empty item list, no code table and a null
     * code.
     */
    public CodeListMessage(int sequence) {
        super(sequence);
        tagName = strings[1];
        items = new ArrayList<ItemRecord>(10);
    }

    public CodeListMessage(int sequence, Node node) {
        super(sequence);

        tagName = strings[0];
        // The table must exist before parseContent runs, since the code lookup reads it.
        codeMap = createCodeMap();
        items = new ArrayList<ItemRecord>(10);

        parseContent(node);
    }

    private Map<String, Integer> createCodeMap() {
        Map<String, Integer> map = new HashMap<String, Integer>(3);
        // Holds one entry, so only text equal to strings[2] yields a code, namely 34, and any
        // other text gives null.
        map.put(strings[2], 34);
        return map;
    }

    private void parseContent(Node node) {
        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node e = children.item(i);

            // Text nodes, such as whitespace between elements, are skipped, and other nodes are
            // matched by name.
            if (e.getNodeType() != Node.TEXT_NODE) {
                if (strings[4].equals(e.getNodeName())) {
                    String codeText = e.getTextContent().trim();
                    // A later code child overwrites an earlier one, and unrecognised text sets the
                    // code back to null.
                    code = codeMap.get(codeText);
                } else if (strings[3].equals(e.getNodeName())) {
                    parseItem(e);
                }
            }
        }
    }

    private void parseItem(Node node) {
        // Every item child adds exactly one record, even when none of its children match, so the
        // list keeps the item count and document order.
        ItemRecord record = new ItemRecord();

        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node e = children.item(i);

            if (e.getNodeType() != Node.TEXT_NODE) {
                String content = e.getTextContent().trim();

                // Repeated children with the same name leave the last value on the record.
                if (strings[8].equals(e.getNodeName())) {
                    record.setId(content);
                } else if (strings[6].equals(e.getNodeName())) {
                    record.setName(content);
                } else if (strings[5].equals(e.getNodeName())) {
                    record.setDescription(content);
                } else if (strings[7].equals(e.getNodeName())) {
                    parseItemFields(record, e);
                }
            }
        }

        items.add(record);
    }

    private void parseItemFields(ItemRecord record, Node node) {
        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node e = children.item(i);

            if (e.getNodeType() != Node.TEXT_NODE) {
                String content = e.getTextContent().trim();

                if (strings[10].equals(e.getNodeName())) {
                    record.setVersion(content);
                } else if (strings[12].equals(e.getNodeName())) {
                    record.setType(content);
                } else if (strings[14].equals(e.getNodeName())) {
                    record.setState(content);
                } else if (strings[15].equals(e.getNodeName())) {
                    record.setLocation(content);
                } else if (strings[11].equals(e.getNodeName())) {
                    record.setSerialNumber(content);
                } else if (strings[13].equals(e.getNodeName())) {
                    record.setManufacturer(content);
                } else if (strings[9].equals(e.getNodeName())) {
                    record.setAdditionalInfo(content);
                }
            }
        }
    }

    /**
     * Returns a read-only view over the live list rather than a copy, so callers cannot add items
     * but still see later additions.
     */
    public List getItems() {
        return Collections.unmodifiableList(items);
    }

    public Integer getCode() {
        return code;
    }

    private static final String[] strings;

    static {
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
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

    // Restores an obfuscated literal by XOR-ing each char with a five-value rolling key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            // The key cycles with the character position; for example, position 7 gives 7 % 5 = 2
            // and key 24. XOR undoes itself, so applying the same keys to a result restores the
            // input.
            switch (n % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
