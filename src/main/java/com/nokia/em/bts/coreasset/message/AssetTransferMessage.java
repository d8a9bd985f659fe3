/*
 * Builds a master message that carries a transfer type code and an optional FileTransferRequest.
 * It is made either straight from an id and a type code, or by reading elements out of an XML DOM
 * document. The XML constructor searches the whole owner document of the given node and uses only
 * the first match of each tag. Tag and value names come from a static table that is filled once at
 * class load through decode.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssetTransferMessage extends MasterMessage
{

    /**
     * Type code: -1 when the XML has no recognised type; otherwise 34, 42 or 41, as mapped by the
     * XML constructor.
     */
    private int transferType;
    /**
     * Stays null for the id-and-type constructor, or when the XML lacks an info element with
     * children.
     */
    private FileTransferRequest transferInfo;
    /**
     * Index 8 names the type element and index 0 the info element. Indices 2, 3, 6 and 7 name the
     * info element's children, and 1, 4 and 5 the accepted type values.
     */
    private static final String xmlTagNames[];
    private static final String tagNameL;
    private static final String tagNameM;
    private static final String tagNameN;
    private static final String tagNameO;
    private static final String tagNameP;
    private static final String tagNameQ;
    private static final String tagNameR;
    private static final String tagNameS;
    private static final String tagNameT;

    public AssetTransferMessage(int id, int transferType)
    {
        super(id);
        this.transferType = transferType;
    }

    public AssetTransferMessage(int id, Node firstNode)
        throws Exception
    {
        super(id);
        transferType = -1;
        // The search covers the owner document rather than firstNode's subtree, so firstNode must
        // belong to a document.
        NodeList typeNodes = firstNode.getOwnerDocument().getElementsByTagName(xmlTagNames[8]);
        if(typeNodes.getLength() > 0 && typeNodes.item(0).hasChildNodes())
        {
            String typeName = typeNodes.item(0).getFirstChild().getNodeValue().trim();
            // Names compare case-insensitively after trimming, so text " Abc " matches a table
            // name "abc".
            if(typeName.equalsIgnoreCase(xmlTagNames[5]))
                transferType = 34;
            else
            if(typeName.equalsIgnoreCase(xmlTagNames[1]))
                transferType = 42;
            else
            if(typeName.equalsIgnoreCase(xmlTagNames[4]))
                transferType = 41;
            else
                transferType = -1;
        }
        NodeList infoNodes = firstNode.getOwnerDocument().getElementsByTagName(xmlTagNames[0]);
        // Returning here leaves transferInfo null, so callers must check getTransferInfo.
        if(infoNodes.getLength() <= 0 || !infoNodes.item(0).hasChildNodes())
            return;
        NodeList childNodes = infoNodes.item(0).getChildNodes();
        transferInfo = new FileTransferRequest();
        int i = 0;
        do
        {
            if(i >= childNodes.getLength())
                break;
            Node next = childNodes.item(i);
            // Children without content, such as empty elements, are skipped, and unmatched names
            // are ignored. A repeated element overwrites the value set by the earlier one.
            if(next.hasChildNodes())
            {
                String nodeName = next.getNodeName();
                if(nodeName.equalsIgnoreCase(xmlTagNames[3]))
                    transferInfo.setHost(next.getFirstChild().getNodeValue().trim());
                else
                if(nodeName.equalsIgnoreCase(xmlTagNames[2]))
                    transferInfo.setUserName(next.getFirstChild().getNodeValue().trim());
                else
                if(nodeName.equalsIgnoreCase(xmlTagNames[6]))
                    transferInfo.setPath(next.getFirstChild().getNodeValue().trim());
                else
                if(nodeName.equalsIgnoreCase(xmlTagNames[7]))
                    transferInfo.setPassword(next.getFirstChild().getNodeValue().trim().toCharArray());
            }
            i++;
        } while(true);
    }

    public final FileTransferRequest getTransferInfo()
    {
        return transferInfo;
    }

    public final int getTransferType()
    {
        return transferType;
    }

    // Strings are stored XOR-encoded with a five-byte repeating key.
    private static String decode(String s)
    {
        char chars[] = s.toCharArray();
        int i = 0;
        while(i < chars.length)
        {
            int key;
            // The key is picked by position modulo 5, so index 7 uses the same key as index 2.
            switch(i % 5)
            {
            case 0:
                key = 118;
                break;

            case 1:
                key = 58;
                break;

            case 2:
                key = 64;
                break;

            case 3:
                key = 100;
                break;

            default:
                key = 110;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
            i++;
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    static 
    {
        tagNameP = decode("");
        tagNameQ = decode("");
        tagNameM = decode("");
        tagNameR = decode("");
        tagNameL = decode("");
        tagNameS = decode("");
        tagNameN = decode("");
        tagNameT = decode("");
        tagNameO = decode("");
        // The array is filled locally and only then assigned, so xmlTagNames is never seen
        // half-filled.
        String names[] = new String[9];
        names[0] = decode("");
        names[1] = decode("");
        names[2] = decode("");
        names[3] = decode("");
        names[4] = decode("");
        names[5] = decode("");
        names[6] = decode("");
        names[7] = decode("");
        names[8] = decode("");
        xmlTagNames = names;
    }
}
