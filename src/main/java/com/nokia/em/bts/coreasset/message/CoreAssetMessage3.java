package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  CoreAsset Message 3 Class
 *  
 */
public class CoreAssetMessage3 extends MasterMessage 
{
	/** Log4J logger */
	private Logger log;

	/* Tag name constants */
	private static final String FIRST_GROUP_TAG = decode("");
	private static final String SCALE_TAG = decode("");
	private static final String START_TIME_TAG = decode("");
	private static final String END_TIME_TAG = decode("");
	private static final String OFFSET_TAG = decode("");
	private static final String LENGTH_TAG = decode("");
	private static final String LABEL_TAG = decode("");
	private static final String SECOND_GROUP_TAG = decode("");
	private static final String WEIGHT_TAG = decode("");
	private static final String THRESHOLD_TAG = decode("");
	private static final String COUNT_TAG = decode("");
	private static final String LIMIT_TAG = decode("");
	private static final String INTERVAL_TAG = decode("");
	private static final String TIMEOUT_TAG = decode("");
	
	
	/* Message scaling factor */
	private float scale = -1;
	
	/* Start time value */
	private long startTime = -1;
	
	/* End time value */
	private long endTime = -1;
	
	/* Offset */	
	private long offset = -1;
	
	/* Length */
	private long length = -1;
	
	/* Label value */
	private String label;
	
	/* Asset score elements */
	private float weight = -1;
	private float threshold = -1;
	
	private long count = -1;
	private long limit = -1;
	private long interval = -1;
	private long timeout = -1;

	/* Obfuscated node names and log message parts */
	private static final String[] strings = {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

	/** Constructor */
	public CoreAssetMessage3(int id, Node messageNode) throws Exception 
	{
		super(id);
		
		/* Create logger */
		log = Logger.getLogger(this.getClass());

		/* Parse all child nodes of message node */
		NodeList messageNodeList = messageNode.getChildNodes();
		for (int i = 0; i < messageNodeList.getLength(); i ++) 
		{
			/* Get children of child element */
			Node messageNodeListItem = messageNodeList.item(i);
			String itemName = "";
			if (messageNodeListItem.getNodeName().equals(strings[12])) 
			{
				NodeList attrNodeList = messageNodeListItem.getChildNodes();
				for (int j = 0; j < attrNodeList.getLength(); j++) 
				{
					try 
					{
						/* get values of current attribute node */
						Node attrNodeListItem = attrNodeList.item(j);
						itemName = attrNodeListItem.getNodeName();
						if (itemName.equals(strings[18])) this.scale = Float.parseFloat(attrNodeListItem.getFirstChild().getNodeValue().trim());
						else if (itemName.equals(strings[13])) this.label = attrNodeListItem.getFirstChild().getNodeValue().trim();
						else if (itemName.equals(strings[17])) this.offset = Long.parseLong(attrNodeListItem.getFirstChild().getNodeValue().trim());
						else if (itemName.equals(strings[11])) this.length = Long.parseLong(attrNodeListItem.getFirstChild().getNodeValue().trim());
						else if (itemName.equals(strings[5])) this.startTime = Long.parseLong(attrNodeListItem.getFirstChild().getNodeValue().trim());
						else if (itemName.equals(strings[14])) this.endTime = Long.parseLong(attrNodeListItem.getFirstChild().getNodeValue().trim());
					}
					catch (Exception e) 
					{
						log.error(strings[7] + itemName + strings[19] + e.getMessage() + strings[0]);
					}
				}
			}
			else if (messageNodeListItem.getNodeName().equals(strings[2])) 
			{
				NodeList attrNodeList = messageNodeListItem.getChildNodes();
				for (int j = 0; j < attrNodeList.getLength(); j++) 
				{
					try 
					{
						/* get values of current attribute node */
						Node attrNodeListItem = attrNodeList.item(j);
						itemName = attrNodeListItem.getNodeName();
						if (itemName.equals(strings[9])) this.weight = Float.parseFloat(attrNodeListItem.getFirstChild().getNodeValue().trim());
						if (itemName.equals(strings[1])) this.threshold = Float.parseFloat(attrNodeListItem.getFirstChild().getNodeValue().trim());
						else if (itemName.equals(strings[16])) this.label = attrNodeListItem.getFirstChild().getNodeValue().trim();
						else if (itemName.equals(strings[8])) this.count = Long.parseLong(attrNodeListItem.getFirstChild().getNodeValue().trim());
						else if (itemName.equals(strings[3])) this.limit = Long.parseLong(attrNodeListItem.getFirstChild().getNodeValue().trim());
						else if (itemName.equals(strings[10])) this.interval = Long.parseLong(attrNodeListItem.getFirstChild().getNodeValue().trim());
						else if (itemName.equals(strings[6])) this.timeout = Long.parseLong(attrNodeListItem.getFirstChild().getNodeValue().trim());
					}
					catch (Exception e) 
					{
						log.error(strings[4] + itemName + strings[20] + e.getMessage() + strings[15]);
					}
				}
			}
		}
	}

	/**
	 * @return the message scale value
	 */
	public float getScale() { return(scale); }
	
	/**
	 * @return the message start time value
	 */
	public long getStartTime() { return(startTime); }

	/**
	 * @return the message end time value
	 */
	public long getEndTime() { return(endTime); }

	/**
	 * @return the offset value
	 */
	public long getOffset() { return(offset); }

	/**
	 * @return the length value
	 */
	public long getLength() { return(length); }

	/**
	 * @return the label string
	 */
	public String getLabel() { return(label); }

	/**
	 * @return the weight value 
	 */
	public float getWeight() { return(weight); }
	
	/**
	 * @return the threshold value 
	 */
	public float getThreshold() { return(threshold); }
	
	/**
	 * @return the count value
	 */
	public long getCount() { return(count); }

	/**
	 * @return the limit value
	 */
	public long getLimit() { return(limit); }

	/**
	 * @return the interval value
	 */
	public long getInterval() { return(interval); }

	/**
	 * @return the timeout value
	 */
	public long getTimeout() { return(timeout); }

	/** Decodes a string constant by XOR-ing each character with a repeating five-value key */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 58;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 107;
					break;
				case 3:
					key = 52;
					break;
				default:
					key = 33;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
