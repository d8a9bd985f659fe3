/*
 * Builds a list of log file entries from the children of an XML node and answers whether those
 * entries use the code 36. The constructor walks each child's own children, takes a file name from
 * one element kind and turns another kind's text into a numeric code through a fixed table. Each
 * time it has both a name and a known code, it records the pair in a list and in a map keyed by
 * name. The two query methods then scan the map's codes.
 */
package com.nokia.em.bts.coreasset.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.nokia.em.bts.coreasset.scenario.techlogfiles.TechLogData;
import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
*	Parser for technology log files
*/
public class TechLogFileParser extends MasterMessage
{

	/**
	 * Keeps every recorded pair in order, including repeats of a name; the map keeps only the last
	 * code seen for each name.
	 */
	private List<TechLogData> logFiles = new ArrayList<TechLogData>();

	private final static String keyStringOne, keyStringTwo, keyStringThree, keyStringFour, keyStringFive;

	private final static String keyStringSix;

	/**
	 * Holds the code of the grandchild currently being read, with -1 meaning none yet.
	 */
	private int currentValue;

	private Logger logger;

	/* Keeps the log file values read from XML */
	private Map<String, Integer> valuesByName = new HashMap<String, Integer>();

	/** Maps the text value of a log file entry to its numeric type */
	private final static Map<String, Integer> codeTable;

	private final static String[] strings;

	/**
	 * The string constants must be filled before createCodeTable runs, because the table is built
	 * from them.
	 */
	static
	{
		keyStringThree = decrypt("");
		keyStringOne = decrypt("");
		keyStringTwo = decrypt("");
		keyStringFour = decrypt("");
		keyStringFive = decrypt("");
		keyStringSix = decrypt("");

		final String[] decrypted = new String[10];
		decrypted[0] = decrypt("");
		decrypted[1] = decrypt("");
		decrypted[2] = decrypt("");
		decrypted[3] = decrypt("");
		decrypted[4] = decrypt("");
		decrypted[5] = decrypt("");
		decrypted[6] = decrypt("");
		decrypted[7] = decrypt("");
		decrypted[8] = decrypt("");
		decrypted[9] = decrypt("");
		strings = decrypted;

		codeTable = createCodeTable();
	}

	/* Reverses the XOR encoding of a string constant */
	private static String decrypt(final String encoded)
	{
		// XOR with a key that repeats every five positions, so index 6 uses key 57 because 6 % 5
		// is 1; running it twice gives back the input.
		final char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			switch(index % 5)
			{
			case 0: key = 27;
				break;
			case 1: key = 57;
				break;
			case 2: key = 63;
				break;
			case 3: key = 14;
				break;
			default: key = 53;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	private static Map<String, Integer> createCodeTable()
	{
		final Map<String, Integer> map = new HashMap<String, Integer>();
		// Only four of the ten constants are keys, mapped to 36, 37, 122 and 123.
		map.put(strings[2], 36);
		map.put(strings[1], 37);
		map.put(strings[0], 122);
		map.put(strings[3], 123);
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Constructor initializes sources.
	 */
	public TechLogFileParser(int id, Node node) throws Exception
	{
		super(id);
		logger = Logger.getLogger(getClass());
		setSource(FileUtil.readText(node));

		Node child;
		NodeList children = node.getChildNodes();

		final int nbrOfChildren = children.getLength();

		for (int i = 0; i < nbrOfChildren; i++)
		{
			try
			{
				// The name is kept across grandchildren of the same child, so a later value
				// element reuses the most recent name.
				String logFileName = null;
				final NodeList fileNodes = children.item(i).getChildNodes();
				final int nbrOfFiles = fileNodes.getLength();
				for (int fileIndex = 0; fileIndex < nbrOfFiles; fileIndex++)
				{
					child = fileNodes.item(fileIndex);
					try
					{
						// The code is reset for each grandchild, so a pair is recorded only on a
						// value element that comes after a name element.
						currentValue = -1;
						if(!child.hasChildNodes())
						{
							continue;
						}
						if (child.getNodeName().equals(strings[6]))
						{
							logFileName = child.getFirstChild().getNodeValue().trim();
						}
						else if (child.getNodeName().equals(strings[9]))
						{
							currentValue = parseValue(child);
						}
						else
						{
							logger.error(strings[4] + child.getNodeName());
						}

						// Unknown element kinds and unknown value text leave the code at -1, so
						// nothing is recorded for them.
						if ((logFileName == null) || (currentValue == -1))
						{
							continue;
						}

						logger.trace(strings[8] + logFileName + strings[5] + currentValue);

						valuesByName.put(logFileName, Integer.valueOf(currentValue));
						logFiles.add(new TechLogData(logFileName, currentValue));
					}
					catch (Exception exc)
					{
						throw exc;
					}
				}
			}
			catch (Exception exc)
			{
				// A failure skips the rest of this child, but pairs already recorded stay.
				logger.error(strings[7], exc);
			}
		}
	}

	/* Looks up the numeric type for the text value of a node; -1 for an unknown one */
	private int parseValue(Node node)
	{
		String controlValue = node.getFirstChild().getNodeValue().trim();
		Integer code = codeTable.get(controlValue);
		// Text missing from the table gives -1, which the constructor treats as no value.
		return code == null ? -1 : code.intValue();
	}


	/**
	 * Returns the field itself, so changes a caller makes show up in this object.
	 */
	public List<TechLogData> getLogFiles()
	{
		return logFiles;
	}

	public boolean hasNonDefaultType()
	{
		// With no entries, both query methods return true.
		if (logFiles.isEmpty())
		{
			return true;
		}

		// Scans the map rather than the list, so for a repeated name only its last code counts.
		Iterator<String> iterator = valuesByName.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = iterator.next();

			if (valuesByName.get(key).intValue() != 36)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * For codes {36, 122} this returns false and hasNonDefaultType returns true; for {122} both
	 * return true.
	 */
	public boolean hasNoDefaultType()
	{
		if (logFiles.isEmpty())
		{
			return true;
		}

		Iterator<String> iterator = valuesByName.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = iterator.next();

			if (valuesByName.get(key).intValue() == 36)
			{
				return false;
			}
		}

		return true;
	}
}
