/*
 * Builds a message from the direct child elements of a DOM node. Each child's name is compared
 * against entries of a static lookup table. The trimmed text of two kinds of child is mapped to
 * integer mode and level codes, and a third kind supplies a text value read through FileUtil. The
 * table is filled in the static initializer through decode, which Java runs before any
 * constructor. Getters expose the three results, which keep their defaults of -1, -1 and the empty
 * string when no matching child appears.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoreAssetMessage extends MasterMessage
{

  /**
   * Walks the children in document order. A later child with the same name overwrites what an
   * earlier one set, so the last match wins. Any exception propagates out of the constructor.
   */
  public CoreAssetMessage(int id, Node node) throws Exception
  {
    super(id);
    NodeList nodeList = node.getChildNodes();
    for(int i = 0; i < nodeList.getLength(); i++)
    {
      Node childNode = nodeList.item(i);
      try
      {
        // Only children whose first child has a non-null node value, such as a text node, are
        // compared against the mode and level keys. An element whose first child is another
        // element has a null node value and is skipped here.
        if(childNode.hasChildNodes() && childNode.getFirstChild() != null
            && childNode.getFirstChild().getNodeValue() != null)
        {
          if(childNode.getNodeName().equals(lookupKeys[9]))
          {
            String secondLevelTagName = childNode.getFirstChild().getNodeValue().trim();
            try
            {
              // The trimmed text picks a mode code. Text matching none of the six listed keys
              // falls through to 28, so once such a child is seen, mode is never left at -1.
              if(secondLevelTagName.equals(lookupKeys[0]))
                mode = 36;
              else if(secondLevelTagName.equals(lookupKeys[2]))
                mode = 37;
              else if(secondLevelTagName.equals(lookupKeys[8]))
                mode = 66;
              else if(secondLevelTagName.equals(lookupKeys[6]))
                mode = 88;
              else if(secondLevelTagName.equals(lookupKeys[5]))
                mode = 89;
              else if(secondLevelTagName.equals(lookupKeys[10]))
                mode = 27;
              else
                mode = 28;
            }
            catch (Exception e1)
            {
              throw e1;
            }
          }
          else if(childNode.getNodeName().equals(lookupKeys[3]))
          {
            String secondLevelTagName = childNode.getFirstChild().getNodeValue().trim();
            try
            {
              // Unlike mode, level has no fallback: text matching none of the five keys leaves
              // level at its previous value, which is -1 if no earlier child set it.
              if(secondLevelTagName.equals(lookupKeys[13]))
                level = 90;
              else if(secondLevelTagName.equals(lookupKeys[4]))
                level = 91;
              else if(secondLevelTagName.equals(lookupKeys[11]))
                level = 92;
              else if(secondLevelTagName.equals(lookupKeys[7]))
                level = 93;
              else if(secondLevelTagName.equals(lookupKeys[1]))
                level = 94;
            }
            catch (Exception e1)
            {
              throw e1;
            }
          }
        }
        // checked for every child, with or without a text value
        if(childNode.getNodeName().equals(lookupKeys[12]))
        {
          value = FileUtil.readText(childNode);
        }
      }
      catch (Exception e)
      {
        throw e;
      }
    }
  }

  public int getMode()
  {
    return mode;
  }

  public int getLevel()
  {
    return level;
  }
  
  public String getValue()
  {
    return value;
  }
  
  /**
   * -1 marks mode and level as not yet set by any child.
   */
  private int mode = -1;
  private int level = -1;  
  private String value = "";

  private static final String tagString0;
  private static final String tagString1;
  private static final String tagString2;
  private static final String tagString3;
  private static final String tagString4;
  private static final String tagString5;
  private static final String tagString6;
  private static final String tagString7;
  private static final String tagString8;
  private static final String tagString9;
  private static final String tagString10;
  private static final String tagString11;
  private static final String tagString12;
  private static final String tagString13;
  /**
   * The constructor refers to these keys only by their index in the array built below.
   */
  private static final String lookupKeys[];

  static
  {
    tagString7 = decode("");
    tagString12 = decode("");
    tagString1 = decode("");
    tagString8 = decode("");
    tagString3 = decode("");
    tagString13 = decode("");
    tagString4 = decode("");
    tagString5 = decode("");
    tagString2 = decode("");
    tagString6 = decode("");
    tagString11 = decode("");
    tagString9 = decode("");
    tagString10 = decode("");
    tagString0 = decode("");

    // Keys are decoded into a local array first and then assigned to the final field in one step.
    String keys[] = new String[14];
    keys[0] = decode("");
    keys[1] = decode("");
    keys[2] = decode("");
    keys[3] = decode("");
    keys[4] = decode("");
    keys[5] = decode("");
    keys[6] = decode("");
    keys[7] = decode("");
    keys[8] = decode("");
    keys[9] = decode("");
    keys[10] = decode("");
    keys[11] = decode("");
    keys[12] = decode("");
    keys[13] = decode("");
    lookupKeys = keys;
  }

  // XOR-decodes a string with a repeating five-value key
  private static String decode(String encoded)
  {
    // Each character is XOR-ed with the key chosen by its index modulo 5. For example, index 7
    // gives 7 % 5 = 2, so key 81 is used. Applying decode to its own output restores the input,
    // because XOR with the same key undoes itself.
    char chars[] = encoded.toCharArray();
    int index = 0;
    while(index < chars.length)
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 122;
          break;
        case 1:
          key = 19;
          break;
        case 2:
          key = 81;
          break;
        case 3:
          key = 11;
          break;
        default:
          key = 106;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }

}
