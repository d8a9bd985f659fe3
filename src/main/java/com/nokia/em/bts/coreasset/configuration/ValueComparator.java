/*
 * Orders ConfigurationPart instances by ascending config id. Any other argument type is rejected
 * with a ClassCastException whose message comes from a two-entry table built in the static
 * initializer.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.Comparator;

final class ValueComparator
    implements Comparator
{
    @Override
    public int compare(Object first, Object second)
    {
    	// If either argument is not a ConfigurationPart, control falls through to the exception
    	// that uses strings[0].
    	if(first instanceof ConfigurationPart)
		{
			if(second instanceof ConfigurationPart)
			{
				ConfigurationPart firstPart = (ConfigurationPart)first;
				ConfigurationPart secondPart = (ConfigurationPart)second;
				// For example, ids 4 and 9 give -1, ids 9 and 4 give 1, and equal ids give 0.
				if(firstPart.getConfigId() < secondPart.getConfigId())
					return -1;
				if(firstPart.getConfigId() > secondPart.getConfigId())
					return 1;
				if(firstPart.getConfigId() == secondPart.getConfigId())
					return 0;
				// Thrown only if none of the three id comparisons matched.
				throw new ClassCastException(strings[1]);
			}
		}
			throw new ClassCastException(strings[0]);
    }

    private static final String[] strings;

	static
	{
		String decoded[] = new String[2];
		String target[] = decoded;
		int slot = 0;
		String encoded = "";
		int pass = -1;
		while(true)
		{
			char chars[] = encoded.toCharArray();
			int length = chars.length;
			int index = 0;
			// each character is XORed with a repeating five-value key
			while (index < length)
			{
				int key;
				switch(index % 5)
				{
				case 0:
					key = 86;
					break;

				case 1:
					key = 86;
					break;

				case 2:
					key = 112;
					break;

				case 3:
					key = 84;
					break;

				default:
					key = 18;
					break;
				}
				chars[index] = (char)(chars[index] ^ key);
				index++;
			}
			// Two passes fill slot 0 and then slot 1; the loop breaks once pass is 0.
			target[slot] = new String(chars).intern();
			if(pass == 0)
				break;
			target = decoded;
			slot = 1;
			encoded = "";
			pass = 0;
		}
		strings = decoded;
	}
}
