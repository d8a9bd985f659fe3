/*
 * Orders objects by mode and then by state, for a Comparator whose arguments must each be a
 * Cabinet or a ConfigurationUnit. Each argument is viewed as an AbstractCoreAssetConfiguration,
 * and the cast used for a Cabinet depends on the shared static ConfigurationSettings.flag.
 * Exception messages come from a two-entry table that the static initializer fills once.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.Comparator;

final class RankComparator
    implements Comparator
{
    @Override
    public int compare(Object first, Object second)
    {
        // The flag is copied to a local so that both arguments are cast the same way within one
        // call.
        boolean flag = ConfigurationSettings.flag;
        if((!(first instanceof Cabinet) && !(first instanceof ConfigurationUnit)) || (!(second instanceof Cabinet) && !(second instanceof ConfigurationUnit)))
            throw new ClassCastException(strings[1]);
        AbstractCoreAssetConfiguration firstConfig;
        if(first instanceof Cabinet)
        {
            firstConfig = (SiteConfiguration)first;
            // With the flag set, a Cabinet is viewed as CoreAssetSettings instead of
            // SiteConfiguration.
            if(flag)
                firstConfig = (CoreAssetSettings)first;
        } else
        {
            firstConfig = (CoreAssetSettings)first;
        }
        AbstractCoreAssetConfiguration secondConfig;
        if(second instanceof Cabinet)
        {
            secondConfig = (SiteConfiguration)second;
            if(flag)
                secondConfig = (CoreAssetSettings)second;
        } else
        {
            secondConfig = (CoreAssetSettings)second;
        }
        // Mode is the primary key and state breaks ties: mode 2 state 5 against mode 2 state 7
        // gives -1, while mode 3 against mode 2 gives 1 whatever the states.
        if(firstConfig.getMode() < secondConfig.getMode())
            return -1;
        else
        	if(firstConfig.getMode() == secondConfig.getMode() && firstConfig.getState() < secondConfig.getState())
                return -1;
        
        if(firstConfig.getMode() > secondConfig.getMode())
        {
            return 1;
        } else
        {
        	if(firstConfig.getMode() == secondConfig.getMode() && firstConfig.getState() > secondConfig.getState())
                return 1;
        }
        if(firstConfig.getMode() == secondConfig.getMode() && firstConfig.getState() == secondConfig.getState())
            return 0;
	    // Thrown only when none of the less, greater or equal checks above matched.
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
		// The first pass fills slot 0, then sets slot 1 and pass 0, so the second pass fills slot
		// 1 and breaks out.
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
					key = 105;
					break;

				case 1:
					key = 44;
					break;

				case 2:
					key = 86;
					break;

				case 3:
					key = 81;
					break;

				default:
					key = 117;
					break;
				}
				chars[index] = (char)(chars[index] ^ key);
				index++;
			}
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
