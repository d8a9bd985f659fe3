/*
 * Turns the hardware unit elements of an XML document into a list of HwUnit objects, each holding
 * an id and a temperature. The two-argument constructor does all parsing up front, while the
 * one-argument constructor leaves the list null.
 */
package com.nokia.em.bts.coreasset.message;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.nokia.em.bts.coreasset.scenario.hwmanagement.HwUnit;
import com.nokia.em.bts.rp.master.message.MasterMessage;

public class HardwareListMessage extends MasterMessage {

    private static final String[] NAMES;    
    static {
        // Three slots, read by keyId, keyUnit and keyTemperature in that index order; key
        // positions 3 and 4 share the value 12.
        String[] nn = new String[3];
        int n = 0;
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 40 : (i%5 == 1 ? 91 : (i%5 == 2 ? 91 : (i%5 == 3 ? 12 : 12)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 40 : (i%5 == 1 ? 91 : (i%5 == 2 ? 91 : (i%5 == 3 ? 12 : 12)));
        nn[n++] = new String(chars).intern();
 }
        { char[] chars = "".toCharArray(); 
        for (int i = 0; i < chars.length; i++) chars[i] ^= i%5 == 0 ? 40 : (i%5 == 1 ? 91 : (i%5 == 2 ? 91 : (i%5 == 3 ? 12 : 12)));
        nn[n++] = new String(chars).intern();
 }
        NAMES = nn;
    }

    private static final String keyId = NAMES[0];
    private static final String keyUnit = NAMES[1];
    private static final String keyTemperature = NAMES[2];

    /**
     * Null unless the parsing constructor built it.
     */
    private List<HwUnit> units;

    /**
     * @param srcMsgId message id
     */
    public HardwareListMessage(int srcMsgId) {
        super(srcMsgId);
    }

    /**
     * @param srcMsgId message id
     * @param node Xml node holding HW data.
     * @throws Exception if a value cannot be parsed
     */
    public HardwareListMessage(int srcMsgId, Node node) throws Exception {
        super(srcMsgId);

        // The search covers the whole owner document, not only the subtree under node, so unit
        // elements anywhere in the document are collected.
        NodeList hwunits = node.getOwnerDocument().getElementsByTagName(keyUnit);
        units = new ArrayList<HwUnit>();
        for (int i = 0; i < hwunits.getLength(); i++) {
            // Both values are reset for each unit, and -1 is kept when the unit lacks that field.
            int id = -1; float temp = -1;
            NodeList children = hwunits.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node n = children.item(j);
                // Childless elements and bare text nodes are skipped. The value comes from the
                // trimmed first child, so surrounding whitespace is tolerated.
                if (n.hasChildNodes()) {
                    String key = n.getNodeName();
                    String value = n.getFirstChild().getNodeValue().trim();
                    // Names match case-insensitively. A malformed number throws
                    // NumberFormatException through the declared Exception, and a repeated field
                    // keeps its last value.
                    if (keyId.equalsIgnoreCase(key)) id = Integer.valueOf(value);
                    else if (keyTemperature.equalsIgnoreCase(key)) temp = Float.valueOf(value);
                }
            }
            units.add(new HwUnit(id, temp));
        }
    }

    /**
     * @return parsed hardware units
     */
    public final List<HwUnit> getUnits() {
        // Returns null for an instance built with the id-only constructor.
        return units;
    }
}
