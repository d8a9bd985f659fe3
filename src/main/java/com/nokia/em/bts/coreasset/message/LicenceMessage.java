/*
 * Builds a licence message from a DOM element. The constructor walks the root's direct children,
 * turns the text of a type element into a numeric message type, and turns each licence element
 * into a Licence whose details and attributes are filled by the two private parse helpers. Any
 * other non-text child stops construction with an InstantiationException. The helpers catch errors
 * field by field and log them, so one bad field is left unset while the rest still fill. Element
 * names, log texts and the date pattern come from a static table built once in the static
 * initializer.
 */
package com.nokia.em.bts.coreasset.message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.nokia.em.bts.coreasset.scenario.licencemanagement.Licence;
import com.nokia.em.bts.coreasset.scenario.licencemanagement.LicenceAttributes;
import com.nokia.em.bts.coreasset.scenario.licencemanagement.LicenceDetails;
import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LicenceMessage extends MasterMessage {
    /**
     * Per-instance logger whose category is the runtime class, so a subclass logs under its own
     * name.
     */
    private Logger logger = Logger.getLogger(getClass());

    /**
     * Stays -1 until a type element with a recognised value is read; a later recognised type
     * element overwrites an earlier one, and an unrecognised value leaves the previous value
     * unchanged.
     */
    private int messageType;

    /**
     * Raw list of Licence objects, kept in document order.
     */
    private List licences;

    /**
     * Lookup table of element names, log texts and the date pattern, read by fixed index; it has
     * 39 entries.
     */
    private static final String strings[];

    /**
     * Shared by every instance; built from the last table entry and applied to the first 14
     * characters of each date text.
     */
    private static final SimpleDateFormat dateFormat;

    /**
     * Hands the root's children to the superclass before parsing. A type element with no child
     * text fails the first test and falls through to the later checks, where a non-text node ends
     * in the exception.
     */
    public LicenceMessage(int senderRole, Node root) throws Exception {
        super(senderRole);

        setChildNodes(FileUtil.childNodesOf(root));

        licences = new ArrayList();
        messageType = -1;

        NodeList childList = root.getChildNodes();
        for (int i = 0; (i < childList.getLength()); i++) {
            if (childList.item(i).getNodeName().compareTo(strings[16]) == 0
                    && childList.item(i).getFirstChild() != null) {
                String value = (childList.item(i).getFirstChild().getNodeValue()).trim();
                // The value is trimmed first, so surrounding whitespace in the element text still
                // matches.
                if (value.compareTo(strings[14]) == 0) {
                    messageType = 36;
                } else if (value.compareTo(strings[13]) == 0) {
                    messageType = 77;
                } else if (value.compareTo(strings[18]) == 0) {
                    messageType = 78;
                } else if (value.compareTo(strings[12]) == 0) {
                    messageType = 83;
                }
            } else if (childList.item(i).getNodeName().compareTo(strings[19]) == 0) {
                // One Licence is added per licence element, even when it has no details or
                // attributes child and its setters are never called.
                Licence nextLicence = new Licence();
                NodeList attributes = childList.item(i).getChildNodes();
                for (int n = 0; (n < attributes.getLength()); n++) {
                    Node attribute = attributes.item(n);
                    // If details or attributes appear twice, the later one replaces the earlier.
                    if (attribute.getNodeName().compareTo(strings[17]) == 0) {
                        LicenceDetails details = parseDetails(attribute.getChildNodes());
                        nextLicence.setDetails(details);
                    } else if (attribute.getNodeName().compareTo(strings[20]) == 0) {
                        LicenceAttributes licenceAttributes = parseAttributes(attribute.getChildNodes());
                        nextLicence.setAttributes(licenceAttributes);
                    }
                }
                licences.add(nextLicence);
            } else if (childList.item(i).getNodeType() != 3) {
                // anything other than a text node is not expected here
                throw new InstantiationException(strings[15]);
            }
        }
    }

    public final int getMessageType() {
        return messageType;
    }

    public final Licence[] getLicences() {
        // Returns a new array on each call, sized by toArray from the zero-length template, so
        // callers cannot change the internal list through it.
        return (Licence[]) licences.toArray(new Licence[0]);
    }

    /**
     * Each child is handled in its own try, so a failure is logged and the loop moves to the next
     * child. Children without a first child, such as whitespace text nodes, are skipped.
     */
    private LicenceDetails parseDetails(NodeList details) {
        LicenceDetails retValue = new LicenceDetails();

        for (int i = 0; (i < details.getLength()); i++) {
            try {
                Node detail = details.item(i);
                if (detail.getFirstChild() == null) {
                    continue;
                }
                if (detail.getNodeName().compareTo(strings[29]) == 0) {
                    retValue.setName((detail.getFirstChild().getNodeValue()).trim());
                } else if (detail.getNodeName().compareTo(strings[30]) == 0) {
                    // substring(0, 14) keeps only the first 14 characters; a 20-character text
                    // parses its first 14, and text shorter than 14 throws
                    // StringIndexOutOfBoundsException, which the generic catch logs.
                    retValue.setStartDate(dateFormat.parse(((detail.getFirstChild().getNodeValue()).trim()).substring(0, 14)));
                } else if (detail.getNodeName().compareTo(strings[28]) == 0) {
                    retValue.setEndDate(dateFormat.parse(((detail.getFirstChild().getNodeValue()).trim()).substring(0, 14)));
                } else if (detail.getNodeName().compareTo(strings[25]) == 0) {
                    // DOM returns a null node value when the first child is an element, so an
                    // expiry element holding a nested element is skipped here, while the other
                    // fields would throw and be logged.
                    String data = (detail.getFirstChild().getNodeValue());
                    if (data == null) {
                        continue;
                    }
                    retValue.setExpiryDate(dateFormat.parse((data.trim()).substring(0, 14)));
                } else if (detail.getNodeName().compareTo(strings[27]) == 0) {
                    // Parsed as int and then widened, so a value such as 3000000000 throws
                    // NumberFormatException and is logged, even though the attributes capacity
                    // accepts it through Long.parseLong.
                    retValue.setCapacity((long) Integer.parseInt((detail.getFirstChild().getNodeValue()).trim()));
                } else if (detail.getNodeName().compareTo(strings[24]) == 0) {
                    retValue.setState(Integer.parseInt((detail.getFirstChild().getNodeValue()).trim()));
                }
            } catch (ParseException e) {
                logger.error(strings[26], e);
            } catch (Exception e) {
                logger.error(strings[31], e);
            }
        }
        return retValue;
    }

    /**
     * Children without child nodes are logged only at debug level, unrecognised names are logged
     * as errors, and a failed conversion is caught and logged so the remaining attributes still
     * fill.
     */
    private LicenceAttributes parseAttributes(NodeList attributes) {
        LicenceAttributes retValue = new LicenceAttributes();

        for (int i = 0; (i < attributes.getLength()); i++) {
            try {
                Node attribute = attributes.item(i);
                if (attribute.hasChildNodes()) {
                    String nodeName = attribute.getNodeName();
                    String value = (attribute.getFirstChild().getNodeValue()).trim();

                    if (nodeName.compareTo(strings[9]) == 0) {
                        retValue.setCode(Long.parseLong(value));
                    } else if (nodeName.compareTo(strings[8]) == 0) {
                        retValue.setName(value);
                    } else if (nodeName.compareTo(strings[7]) == 0) {
                        // An unmatched level text is stored as -1.
                        retValue.setLevel(parseLevel(value));
                    } else if (nodeName.compareTo(strings[11]) == 0) {
                        retValue.setCapacity(Long.parseLong(value));
                    } else if (nodeName.compareTo(strings[2]) == 0) {
                        retValue.setUsage(Long.parseLong(value));
                    } else if (nodeName.compareTo(strings[10]) == 0) {
                        retValue.setLimit(Long.parseLong(value));
                    } else if (nodeName.equals(strings[6])) {
                        retValue.setKind(parseKind(value));
                    } else {
                        logger.error(new StringBuilder().append(strings[5]).append(nodeName).append(strings[0]).toString());
                    }
                } else {
                    logger.debug(new StringBuilder().append(strings[1]).append(attribute.getNodeName()).append(strings[4])
                            .toString());
                }
            } catch (Exception e) {
                logger.error(strings[3], e);
            }
        }
        return retValue;
    }

    /**
     * Case-insensitive match to 1, 2 or 3; anything else returns -1 without logging, unlike
     * parseKind.
     */
    private int parseLevel(String alarmLevel) {
        int parsedLevel = -1;
        if (alarmLevel.equalsIgnoreCase(strings[23])) {
            parsedLevel = 1;
        } else if (alarmLevel.equalsIgnoreCase(strings[22])) {
            parsedLevel = 2;
        } else if (alarmLevel.equalsIgnoreCase(strings[21])) {
            parsedLevel = 3;
        }
        return parsedLevel;
    }

    /**
     * Case-sensitive match to 1 through 4; an unmatched value is logged and -1 is returned.
     */
    private int parseKind(String alarmKind) {
        int parsedKind = -1;
        if (alarmKind.equals(strings[36])) {
            parsedKind = 1;
        } else if (alarmKind.equals(strings[35])) {
            parsedKind = 2;
        } else if (alarmKind.equals(strings[33])) {
            parsedKind = 3;
        } else if (alarmKind.equals(strings[32])) {
            parsedKind = 4;
        } else {
            logger.error(new StringBuilder().append(strings[34]).append(alarmKind).append(strings[37]).toString());
        }
        return parsedKind;
    }

    private static final String textConstant1;

    private static final String textConstant2;

    private static final String textConstant3;

    private static final String textConstant4;

    private static final String textConstant5;

    private static final String textConstant6;

    private static final String textConstant7;

    private static final String textConstant8;

    private static final String textConstant9;

    private static final String textConstant10;

    private static final String textConstant11;

    private static final String textConstant12;

    private static final String textConstant13;

    private static final String textConstant14;

    private static final String textConstant15;

    private static final String textConstant16;

    private static final String textConstant17;

    private static final String textConstant18;

    private static final String textConstant19;

    private static final String textConstant20;

    private static final String textConstant21;

    private static final String textConstant22;

    private static final String textConstant23;

    private static final String textConstant24;

    private static final String textConstant25;

    private static final String textConstant26;

    private static final String textConstant27;

    private static final String textConstant28;

    /**
     * Decodes a stored string: each character is XORed with a repeating
     * five-value key.
     */
    private static String decode(String encoded) {
        // toCharArray gives a fresh array, so the input string is not changed.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key is chosen by position modulo 5; for example index 7 gives 7 % 5 = 2, so key
            // 85. Because XOR undoes itself, decoding a result again gives back the input.
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = ((char) (chars[index] ^ key));
            index++;
        }
        // Interning returns the canonical instance, but the comparisons in this class use
        // compareTo and equals, so nothing depends on string identity.
        return new String(chars).intern();
    }

    static {
        // These assignments run once when the class loads, before any constructor can use the
        // table.
        textConstant1 = decode("");
        textConstant2 = decode("");
        textConstant3 = decode("");
        textConstant4 = decode("");
        textConstant5 = decode("");
        textConstant6 = decode("");
        textConstant7 = decode("");
        textConstant8 = decode("");
        textConstant9 = decode("");
        textConstant10 = decode("");
        textConstant11 = decode("");
        textConstant12 = decode("");
        textConstant13 = decode("");
        textConstant14 = decode("");
        textConstant15 = decode("");
        textConstant16 = decode("");
        textConstant17 = decode("");
        textConstant18 = decode("");
        textConstant19 = decode("");
        textConstant20 = decode("");
        textConstant21 = decode("");
        textConstant22 = decode("");
        textConstant23 = decode("");
        textConstant24 = decode("");
        textConstant25 = decode("");
        textConstant26 = decode("");
        textConstant27 = decode("");
        textConstant28 = decode("");

        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Sized to match the 39 encoded entries; index 38 is the highest one read.
        String[] d = new String[39];
        for (int i = 0; i < encoded.length; i++) {
            d[i] = decode(encoded[i]);
        }
        strings = d;
        // Must come after strings is assigned, because the pattern is read from strings[38].
        dateFormat = new SimpleDateFormat(strings[38]);
    }
}
