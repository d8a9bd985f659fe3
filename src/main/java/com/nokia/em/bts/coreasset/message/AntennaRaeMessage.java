/*
 * Parses an XML element describing RAE data into a message object. The constructor checks the root
 * element's name, then parseChildren walks its direct children and hands each recognised section
 * to parseInfo, parseCapacities or parseRaeItems, which fill the instance fields. Parsing happens
 * only once, during construction, and the results are then read through plain getters.
 * Unrecognised child elements are ignored, so a node with the wrong root name yields an object
 * with null strings and empty lists.
 */
package com.nokia.em.bts.coreasset.message;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.nokia.em.bts.coreasset.scenario.antennamanagement.raemanagement.RaeCapacity;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.raemanagement.RaeItem;
import com.nokia.em.bts.rp.master.message.MasterMessage;

public class AntennaRaeMessage extends MasterMessage {

    /**
     * Starts as an empty list so getRaeItems does not return null when no items section is parsed;
     * parseRaeItems replaces the whole list rather than appending to it.
     */
    private List<RaeItem> raeItems = new ArrayList<RaeItem>();
    /**
     * These four strings stay null unless the info section contains the matching child element.
     */
    private String name;
    private String type;
    private String version;
    private String description;
    /**
     * Like raeItems, it starts empty and parseCapacities replaces it.
     */
    private List<RaeCapacity> capacities = new ArrayList<RaeCapacity>();

    /**
     * Element-name table filled once by the static block below and read by the key constants by
     * fixed index, so the order of entries in the block must match those indices.
     */
    private static final String[] NAMES;    
    static {
        // Fifteen slots, one for each key constant from NAMES[0] to NAMES[14]; n advances after
        // each entry is stored.
        String[] nn = new String[15];
        int n = 0;
        { char[] chars = "".toCharArray(); 
        // Each character is XORed with a key that cycles every five positions; for example, index
        // 7 gives 7 % 5 = 2 and key 47, and index 10 wraps back to key 89. intern() then returns
        // the canonical instance of the resulting text.
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 89 : (i%5 == 1 ? 91 : (i%5 == 2 ? 47 : (i%5 == 3 ? 110 : 33)));
        nn[n++] = new String(chars).intern();
 }
        // Static initialisers run in textual order, so the key constants declared below see the
        // filled array; moving them above this block would make them read a null NAMES.
        NAMES = nn;
    }

    // xml node names
    private static final String keyDescription = NAMES[0];
    private static final String keyType = NAMES[1];
    private static final String keyVersion = NAMES[2];
    private static final String keyName = NAMES[3];
    private static final String keyRaeItems = NAMES[4];
    private static final String keyInfo = NAMES[5];
    private static final String keyCapacities = NAMES[6];
    private static final String keyCapacity = NAMES[7];
    private static final String keyCapacityValue = NAMES[8];
    private static final String keyCapacityId = NAMES[9];
    /**
     * Name the constructor expects on the node it is given.
     */
    private static final String keyRoot = NAMES[10];
    // rae item
    private static final String keyRaeItem = NAMES[11];
    private static final String keyItemName = NAMES[12];
    private static final String keyItemValue = NAMES[13];
    private static final String keyItemType = NAMES[14];

    /**
     * Constructs AntennaRaeMessage instance; the node is parsed only if its name matches the expected root name.
     * @param srcMsgId message id
     * @param node Xml node holding RAE data.
     */
    public AntennaRaeMessage(int srcMsgId, Node node) {
        super(srcMsgId);
        // A mismatched root returns early and keeps the defaults. The node must not be null,
        // because getNodeName is called on it directly.
        if (!keyRoot.equals(node.getNodeName())) return;
        
        parseChildren(node);
    }

    /**
     * Only direct children are examined. A section that appears twice is parsed twice, so later
     * info values overwrite earlier ones and a later list section replaces the earlier list.
     */
    private void parseChildren(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String childName = child.getNodeName();
            if (keyInfo.equals(childName)) parseInfo(child);
            else if (keyCapacities.equals(childName)) parseCapacities(child);
            else if (keyRaeItems.equals(childName)) parseRaeItems(child);
        }
    }
    
    private void parseRaeItems(Node node) {
        NodeList children = node.getChildNodes();
        // Creating a fresh list here means a repeated items section discards the items of the
        // earlier one.
        raeItems = new ArrayList<RaeItem>();
        for (int i = 0; i < children.getLength(); i++) {
            Node rae = children.item(i);
            // Skips whitespace text and any other nodes that are not item elements.
            if (!keyRaeItem.equals(rae.getNodeName())) continue;
            
            RaeItem item = new RaeItem();
            NodeList rChildren = rae.getChildNodes();
            for (int j = 0; j < rChildren.getLength(); j++) {
                Node rChild = rChildren.item(j);
                String name = rChild.getNodeName();
                // getTextContent joins all descendant text, so any nested markup inside a field is
                // flattened into one string.
                String value = rChild.getTextContent();
                if (keyItemName.equals(name)) item.setName(value);
                else if (keyItemType.equals(name)) item.setType(value);
                else if (keyItemValue.equals(name)) item.setValue(value);
            }
            // The item is added even if none of the three field names matched, so an empty item
            // element yields an item on which no setter was called.
            raeItems.add(item);
        }
    }

    private void parseInfo(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getNodeName();
            String value = child.getTextContent();

            // If a field element appears twice, the last one wins; fields that do not appear keep
            // their previous value, which is null by default.
            if (keyName.equals(name)) this.name = value;
            else if (keyType.equals(name)) this.type = value;
            else if (keyVersion.equals(name)) this.version = value;
            else if (keyDescription.equals(name)) this.description = value;
        }
    }

    private void parseCapacities(Node node) {
        NodeList children = node.getChildNodes();
        capacities = new ArrayList<RaeCapacity>();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (!keyCapacity.equals(child.getNodeName())) continue;

            RaeCapacity c = new RaeCapacity();
            NodeList cChildren = child.getChildNodes();
            for (int j = 0; j < cChildren.getLength(); j++) {
                Node cChild = cChildren.item(j);
                String name = cChild.getNodeName();
                // Integer.valueOf does not trim, so text such as " 5" or "abc" throws
                // NumberFormatException. That unchecked exception propagates out of the
                // constructor.
                if (keyCapacityId.equals(name)) c.setId(Integer.valueOf(cChild.getTextContent()));
                else if (keyCapacityValue.equals(name)) c.setValue(Integer.valueOf(cChild.getTextContent()));
            }
            // A capacity is added even when its id or value element is absent, in which case that
            // setter is never called.
            capacities.add(c);
        }
    }

    public List<RaeItem> getRaeItems() {
        // Returns the live list rather than a copy, so changes made by a caller are visible
        // through this message.
        return this.raeItems;
    }

    public String getName() {
        return name;
    }
    
    public String getType() {
        return type;
    }
    
    public String getVersion() {
        return version;
    }
    
    public String getDescription() {
        return description;
    }
    
    public List<RaeCapacity> getCapacities() {
        // Same as getRaeItems: this is the internal list, which is empty when no capacities
        // section was parsed.
        return capacities;
    }
}
