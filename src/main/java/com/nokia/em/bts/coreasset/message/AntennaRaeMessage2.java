/*
 * Parses an XML DOM subtree into a map from integer index to sets of RaeEntry objects, and fills
 * the inherited code and label fields. The constructor runs only when the root element's name
 * equals lookupStrings[9], and then calls parseChildren. parseChildren sends one child kind to
 * parseRaeSets, which passes each set element to parseRaeSet, and that method reads each entry
 * through parseRaeEntry. Every element name it compares against comes from lookupStrings, which
 * the static initializer fills through decode before any constructor runs.
 */
package com.nokia.em.bts.coreasset.message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.nokia.em.bts.coreasset.scenario.antennamanagement.raemanagement.RaeEntry;
import com.nokia.em.bts.rp.master.tool.FileUtil;

public class AntennaRaeMessage2 extends CoreAssetMessage2 {
    /**
     * Replaced by a new set at the start of each parseRaeSet call, so after construction it refers
     * to the last set parsed, which is also stored in the map.
     */
    private Set<RaeEntry> raeEntrySets;
    /**
     * Stays null when the root element name does not match, otherwise keyed by each set's index.
     */
    private Map<Integer,Set<RaeEntry>> raeSetsByIndex;
    
    public AntennaRaeMessage2(int id, Node rootNode) {
        super(id);
        // On a non-matching root the constructor returns before creating the map, so
        // getRaeSetsByIndex then returns null.
        if(lookupStrings[9].equals(rootNode.getNodeName())) {
            raeSetsByIndex = new HashMap<Integer,Set<RaeEntry>>();
        }
        else {
            return;
        }
        parseChildren(rootNode);
    }
    
    private void parseChildren(Node parentNode) {
        NodeList levelNodes = parentNode.getChildNodes();
        for(int i = 0; i < levelNodes.getLength(); i++) {
            Node node = levelNodes.item(i);
            String nodeName = node.getNodeName();
            // The hash code selects a case and the equals check confirms the name, so a different
            // name with the same hash is ignored; when a name repeats among the children, the
            // later child overwrites the earlier value.
            switch(nodeName.hashCode()) {
                case 730969997:
                    if (nodeName.equals(lookupStrings[3])) {
                        code = FileUtil.parseNode(node);
                    }
                    break;
                case -1480763542:
                    if (nodeName.equals(lookupStrings[1])) {
                        label = parseValue(node.getTextContent());
                    }
                    break;
                case 2141373940:
                    if (nodeName.equals(lookupStrings[2])) {
                        parseRaeSets(node);
                    }
            }
        }
    }
    
    private void parseRaeSets(Node raeSets) {
        NodeList raeSetNodes = raeSets.getChildNodes();
        for(int i = 0; i < raeSetNodes.getLength(); i++) {
            Node node = raeSetNodes.item(i);           
            // Only children with this exact name are parsed as sets, so text nodes and other
            // elements between them are skipped.
            if(lookupStrings[0].equals(node.getNodeName())) {
                parseRaeSet(node);
            }
        }
    }
    
    private void parseRaeSet(Node raeSet) {
        // Defaults to 0 when the set has no index child; two sets with the same index, for example
        // two without one, share key 0 and the later put replaces the earlier set.
        int index = 0;
        NodeList raeSetNodes = raeSet.getChildNodes();
        raeEntrySets = new HashSet<RaeEntry>();
        for(int i = 0; i < raeSetNodes.getLength(); i++) {
            Node node = raeSetNodes.item(i);
            String nodeName = node.getNodeName();
            // A fresh entry is built for every child but added only when the child is an entry
            // element.
            RaeEntry raeEntry = new RaeEntry();
            if(lookupStrings[8].equals(nodeName)) {
                // The text is not trimmed, so " 3" makes Integer.valueOf throw
                // NumberFormatException, which propagates out of the constructor.
                index = Integer.valueOf(node.getTextContent()).intValue();
            }
            else if(lookupStrings[7].equals(nodeName)) {
                parseRaeEntry(node, raeEntry);
                raeEntrySets.add(raeEntry);
            }
        }
        // The put happens after the loop, so the index child may appear before or after the
        // entries.
        raeSetsByIndex.put(Integer.valueOf(index), raeEntrySets);
    }
    
    private void parseRaeEntry(Node raeEntry, RaeEntry raeEntryContent) {
        NodeList raeEntryNodes = raeEntry.getChildNodes();
        for(int i = 0; i < raeEntryNodes.getLength(); i++) {
            Node node = raeEntryNodes.item(i);
            String nodeName = node.getNodeName();
            // getTextContent joins the text of all descendants and passes it untrimmed to the
            // setters.
            String nodeValue = node.getTextContent();
            if(lookupStrings[4].equals(nodeName)) {
                raeEntryContent.setFirstValue(nodeValue);
            }
            else if(lookupStrings[5].equals(nodeName)) {
                raeEntryContent.setSecondValue(nodeValue);
            }
            else if(lookupStrings[6].equals(nodeName)) {
                raeEntryContent.setThirdValue(nodeValue);
            }
        }
    }

    /**
     * Returns the internal map itself, so callers' changes affect this message.
     */
    public Map<Integer, Set<RaeEntry>> getRaeSetsByIndex() {
        return raeSetsByIndex;
    }   
    
    private static final String firstConstant;
    private static final String secondConstant;
    private static final String thirdConstant;
    private static final String fourthConstant;
    private static final String fifthConstant;
    private static final String sixthConstant;
    private static final String seventhConstant;
    private static final String eighthConstant;
    private static final String ninthConstant;
    private static final String tenthConstant;
    private static final String[] lookupStrings;

    static {
        // The leading encoded literals fill the constant fields, the rest fill lookupStrings in order.
        firstConstant = decode("");
        secondConstant = decode("");
        thirdConstant = decode("");
        fourthConstant = decode("");
        fifthConstant = decode("");
        sixthConstant = decode("");
        seventhConstant = decode("");
        eighthConstant = decode("");
        ninthConstant = decode("");
        tenthConstant = decode("");
        String[] decoded = new String[10];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        decoded[8] = decode("");
        decoded[9] = decode("");
        lookupStrings = decoded;
    }

    /**
     * XORs the character at position i with a key chosen by i % 5 (76, 35, 92, 6, 15), so
     * positions 0 and 5 both use 76; applying it twice returns the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical instance of the resulting string.
        return new String(chars).intern();
    }
}
