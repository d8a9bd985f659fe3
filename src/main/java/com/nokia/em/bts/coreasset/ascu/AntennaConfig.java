package com.nokia.em.bts.coreasset.ascu;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>AntennaConfig</code> class implements the <code>AntennaInfo</code> interface and 
 * represents an antenna abstraction. It holds the antenna name, kind, code, type, 
 * width, height, etc. 
 * 
 *
 * @see AntennaInfo
 */
public class AntennaConfig implements AntennaInfo
{
   /**
     * Default Constructor. 
     */
   public AntennaConfig() 
   {
   }

   /**
   * Constructor.
   *
   * @param name       Name.
   * @param kind       Kind.
   * @param type       Type.
   * @param width      Width.
   * @param height     Height.
   * @param status     Status.
   */
   public AntennaConfig(String name, String kind, String type, 
                        float width, float height, String status) 
   {            
      this.name = name;
      this.kind = kind;
      this.type = type;
      this.width = width;
      this.height = height;
      this.status = status;
   }


   /**
    * Returns the configuration as a table, with width and height scaled by ten.
    *
    * @return 
    */
   protected Hashtable toHashtable()
   {
      Hashtable config = new Hashtable();
      config.put(strings[4], name);
      config.put(strings[2], kind);
      config.put(strings[0], type);
      config.put(strings[3], new Integer((int)(10.0f*width)));
      config.put(strings[5], new Integer((int)(10.0f*height)));
      config.put(strings[1], status);                      
      return config;
   }
   
   /**
    * Implements the <code>AntennaInfo</code>'s getMac method: the MAC is kept as the status.
    *
    * @return MAC address of the antenna
    */
   public String getMac()
   {
      return status;
   }

   /**
    * Sets the power.
    *
    * @param power Power to be set.
    */
   protected void setPower(float power)
   {
      this.power = power;
   }

   /**
    * Sets the name.
    * 
    * @param name Name to be set.
    */
   protected void setName(String name)
   {
      this.name = name;
   }
   
   /**
    * Sets the kind.
    *
    * @param kind Kind to be set.
    */
   protected void setKind(String kind)
   {
      this.kind = kind;
   }

   /**
    * Sets the code.
    *
    * @param code Code to be set.
    */
   protected void setCode(String code)
   {
      this.code = code;
   }

   /**
    * Sets the type.
    *
    * @param type Type to be set.
    */
   protected void setType(String type)
   {
      this.type = type;
   }
   
   /**
    * Sets the label.
    *
    * @param label Label to be set.
    */
   protected void setLabel(String label)
   {
      this.label = label;
   }

   /**
    * Sets the width.
    *
    * @param width Width to be set.
    */
   protected void setWidth(int width)
   {
      this.width = width;
   }

   /**
    * Sets the height.
    *
    * @param height Height to be set.
    */
   protected void setHeight(int height)
   {
      this.height = height;
   }

   /**
    * Sets the status.
    *
    * @param status Status to be set.
    */
   protected void setStatus(String status)
   {
      this.status = status;
   }
   
   /**
    * Sets the children.
    *
    * @param children Children to be set. 
    */
   protected void setChildren(Vector children)
   {
      this.children = children;
   }
   
   /**
    * Implements the <code>AntennaInfo</code>'s removeListener method. 
    * See <code>AntennaInfo</code>'s documentation for more details.
    * 
    * @param listener Listener to be removed.
    */
   public void removeListener(ChangeListener listener)
   {
      listeners.remove(listener);
   }

   /**
    * Implements the <code>AntennaInfo</code>'s addListener method. 
    * See <code>AntennaInfo</code>'s documentation for more details.
    * 
    * @param listener Listener to be added.
    */
   public void addListener(ChangeListener listener)
   {
      listeners.add(listener);
   }         
   
   /**
    * Implement the <code>AntennaInfo</code>'s getChildren method. See <code>AntennaInfo</code> 
    * documentation for more details.
    * 
    * @return 
    *  Antenna's children
    */
   public Vector getChildren()
   {
      return children;
   }

   /**
    * Implement the <code>AntennaInfo</code>'s getCode method. See <code>AntennaInfo</code> 
    * documentation for more details.
    * 
    * 
    * @return
    *  Antenna code
    */
   public String getCode()
   {
      return code;
   }

   /**
    * Implement the <code>AntennaInfo</code>'s getTag method. See <code>AntennaInfo</code> 
    * documentation for more details.
    *  
    * @return 
    *  Antenna tag
    */
   public String getTag()
   {
      return tag;
   }

   /**
    * Implement the <code>AntennaInfo</code>'s getLabel method. See <code>AntennaInfo</code> 
    * documentation for more details.
    *
    * @return 
    * Antenna label
    */
   public String getLabel()
   {
      return label;
   }
   
   /**
    * Implement the <code>AntennaInfo</code>'s getName method. See <code>AntennaInfo</code> 
    * documentation for more details.
    * 
    * @return 
    *  Antenna name
    */
   public String getName()
   {
      return name;
   }


   /**
    * Implement the <code>AntennaInfo</code>'s getKind method. See <code>AntennaInfo</code> 
    * documentation for more details.
    * 
    * @return 
    *   Antenna kind
    */
   public String getKind()
   {
      return kind;
   }


   /**
    * Implement the <code>AntennaInfo</code>'s getType method. See <code>AntennaInfo</code> 
    * documentation for more details.
    *
    * @return
    *   Antenna type
    */
   public String getType()
   {
      return type;
   }


   /**
    * Implement the <code>AntennaInfo</code>'s getWidth method. See <code>AntennaInfo</code> 
    * documentation for more details.
    * 
    * @return 
    *  Antenna width
    */
   public float getWidth()
   {
      return width;
   }


   /**
    * Implement the <code>AntennaInfo</code>'s getHeight method. See <code>AntennaInfo</code> 
    * documentation for more details.
    * 
    * @return 
    *  Antenna height
    */
   public float getHeight()
   {
      return height;
   }

   /**
    * Implement the <code>AntennaInfo</code>'s getStatus method. See <code>AntennaInfo</code> 
    * documentation for more details.
    * 
    * @return 
    *  Antenna status
    */
   public String getStatus()
   {
      return status;
   }

   /**
    * Implement the <code>AntennaInfo</code>'s getPower method. See <code>AntennaInfo</code> 
    * documentation for more details.
    * 
    * @return 
    *  Antenna power
    */
   public float getPower()
   {
       return this.power;
   }
   
   /**
    * Compares the antenna's name, code, kind, label, status, type and tag.
    * 
    * @param o 
    *  Object to TRY and match this one too.
    *
    * @return
    *   true if antenna is the same, false otherwise
    */
    public boolean equals(Object o)                                                                                                                                                                                                                                                  
   {                                                                                                                            
      if (this == o) return true;                                 
      if (!(o instanceof AntennaConfig)) return false;                  
      AntennaConfig antenna = (AntennaConfig)o;                                                     
      if (name != null ? !name.equals(antenna.name) : antenna.name != null) return false;   
      if (code != null ? !code.equals(antenna.code) : antenna.code != null) return false;
      if (kind != null ? !kind.equals(antenna.kind) : antenna.kind != null) return false;
      if (label != null ? !label.equals(antenna.label) : antenna.label != null) return false;
      if (status != null ? !status.equals(antenna.status) : antenna.status != null) return false;
      if (type != null ? !type.equals(antenna.type) : antenna.type != null) return false;   
      if (tag != null ? !tag.equals(antenna.tag) : antenna.tag != null) return false;   
      return true;                                                                                                            
   }
    
    /**
    * Hash code consistent with <code>equals</code>.
    * 
    * @return         Hash Code.
    */
   public int hashCode()                                                             
   {                                                                                 
      int result = (name != null ? name.hashCode() : 0);
      result = 29 * result + (kind != null ? kind.hashCode() : 0);
      result = 29 * result + (code != null ? code.hashCode() : 0);
      result = 29 * result + (type != null ? type.hashCode() : 0);
      result = 29 * result + (label != null ? label.hashCode() : 0);
      result = 29 * result + (tag != null ? tag.hashCode() : 0);
      result = 29 * result + (status != null ? status.hashCode() : 0);
      return result;
   }

   /**
    * Reverses the XOR masking of the string table.
    */
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      int i = 0;
      while (i < chars.length)
      {
         int key;
         switch (i % 5)
         {
            case 0: key = 42; break;
            case 1: key = 86; break;
            case 2: key = 105; break;
            case 3: key = 127; break;
            default: key = 15; break;
         }
         chars[i] = (char)(chars[i] ^ key);
         i++;
      }
      return new String(chars).intern();
   }

   /** Attributes for AntennaConfig. */
   private String name = "";
   private String kind = "";
   private String code = "";
   private String type = "";
   private float width = 0;
   private float height = 0;
   private float power = 0;
   private Vector children = new Vector();
   private String label = "";
   private String tag = "";
   private String status = "";
   private Vector listeners = new Vector();
   private static final String[] strings;

   static {
      String[] encoded = { "", "", "", "", "", "" };
      strings = new String[encoded.length];
      for (int i=0; i<encoded.length; i++)
      {
         strings[i] = decode(encoded[i]);
      }
   }
}
