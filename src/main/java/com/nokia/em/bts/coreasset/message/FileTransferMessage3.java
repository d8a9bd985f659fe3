/*
 * Carries a file transfer request together with an on/off flag, either supplied directly or read
 * from a DOM element. When parsing, the constructor scans the element's direct children. A flag
 * child sets enabled from its text. A request child's own children fill the unit name, instance
 * name, file name and BTS id of a fresh FileTransferRequest. Tag names and flag values come from
 * the static strings table.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileTransferMessage3 extends MasterMessage {

    private boolean                enabled;
    private FileTransferRequest    fileEntry;

    
    /**
     * Stores the given request and flag as they are, without any null check.
     */
    public FileTransferMessage3(int sequence, FileTransferRequest fileEntry, boolean enabled) {
        super(sequence);
        this.fileEntry = fileEntry;
        this.enabled= enabled;
    }

    public FileTransferMessage3(int sequence, Node node) throws Exception {
        super(sequence);        
        fileEntry = new FileTransferRequest();
        // Stays false unless a flag child's text equals strings[6]. Text matching neither value
        // leaves the current setting, and a later flag child overrides an earlier one.
        enabled=false;
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {

            try {
                //Enable-Disable flag
                if (nl.item(i).getNodeName().compareTo(strings[5]) == 0) {
                    // Each matched element must have a child node; if getFirstChild returns null,
                    // getNodeValue throws NullPointerException and construction fails.
                    if (nl.item(i).getFirstChild().getNodeValue().trim().compareTo(strings[6]) == 0) {
                        enabled=true;
                    } else if (nl.item(i).getFirstChild().getNodeValue().trim().compareTo(strings[1]) == 0) {
                        enabled=false;
                    }
                }
                // nested element carrying the request fields
                else if (nl.item(i).getNodeName().compareTo(strings[3]) == 0) {

                    NodeList requestFields = nl.item(i).getChildNodes();
                    // Fields with no matching child keep whatever the no-argument
                    // FileTransferRequest constructor gave them.
                    for (int j = 0; j < requestFields.getLength(); j++) {
                        Node item = requestFields.item(j);

                        if (item.getNodeName().compareTo(strings[7]) == 0) {
                            fileEntry.setUnitName(item.getFirstChild().getNodeValue().trim());
                        } else if (item.getNodeName().compareTo(strings[4]) == 0) {
                            fileEntry.setInstanceName(item.getFirstChild().getNodeValue().trim());
                        } else if (item.getNodeName().compareTo(strings[0]) == 0) {
                            fileEntry.setFileName(item.getFirstChild().getNodeValue().trim());
                        } else if (item.getNodeName().compareTo(strings[2]) == 0) {
                            fileEntry.setBtsId(item.getFirstChild().getNodeValue()
                                .trim().toCharArray());
                        }

                    }

                }

            } catch (Exception e) {
                // Any failure ends construction, so no partly filled message is returned.
                throw e;
            }

        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the held request itself, not a copy, so changes made through it show in this
     * message.
     */
    public final FileTransferRequest getFileEntry() {
        return fileEntry;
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
            decode("")
        };
    }

    // Restores an obfuscated literal by XOR-ing each char with a five-value rolling key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            // The key cycles with position; for example, position 6 gives 6 % 5 = 1 and key 95,
            // and XOR with the same key restores the input.
            switch (n % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

}
