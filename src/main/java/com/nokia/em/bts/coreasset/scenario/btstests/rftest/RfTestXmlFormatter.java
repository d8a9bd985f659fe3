/*
 * Builds an XML-style text fragment from scenario entries by joining strings. formatEntries joins
 * formatEntry for each entry, and each entry wraps its step list, its name and three detail values
 * between an opening and a closing tag. Every optional value is left out when it equals a
 * sentinel: -1 for numbers, null for objects, and strings[0] for strings. All tag names come from
 * the static strings table, which the static initializer fills when the class loads.
 */
package com.nokia.em.bts.coreasset.scenario.btstests.rftest;

import java.util.List;

public final class RfTestXmlFormatter
{

    private RfTestXmlFormatter()
    {
    }

    /**
     * A null list gives an empty string, and null entries inside the list add nothing because
     * formatEntry returns "" for them.
     */
    static String formatEntries(List<ScenarioEntry> list)
    {
        StringBuffer data = new StringBuffer();
        if (list != null) {
            for (ScenarioEntry entry : list) {
                data.append(formatEntry(entry));
            }
        }
        return data.toString();
    }

    /**
     * Output order inside an entry is steps, then name, then details; the opening and closing tags
     * come from different table slots (2 and 3).
     */
    static String formatEntry(ScenarioEntry entry)
    {
        if (entry == null) {
            return "";
        }
        StringBuffer xml = new StringBuffer();
        xml.append(openTag(strings[2]));
        xml.append(formatSteps(entry.getSteps()));
        xml.append(formatName(entry.getName()));
        xml.append(formatDetails(entry));
        xml.append(closeTag(strings[3]));
        return xml.toString();
    }

    /**
     * Each value goes through the formatOptional overload that matches its static type, so the
     * sentinel that drops it depends on that type.
     */
    static String formatDetails(ScenarioEntry entry)
    {
        StringBuffer xml = new StringBuffer();
        xml.append(formatOptional(strings[13], entry.getFirstValue()));
        xml.append(formatOptional(strings[12], entry.getSecondValue()));
        xml.append(formatOptional(strings[11], entry.getThirdValue()));
        return xml.toString();
    }

    /**
     * A null name gives "", and a name equal to strings[0] is also dropped, by formatOptional.
     */
    static String formatName(String name)
    {
        if (name == null) {
            return "";
        }
        StringBuffer xml = new StringBuffer();
        xml.append(formatOptional(strings[1], name));
        return xml.toString();
    }

    /**
     * A null list leaves out even the wrapper tags, while an empty list still writes the wrapper
     * with nothing between.
     */
    private static String formatSteps(List<ScenarioStep> list)
    {
        if (list == null) {
            return "";
        }
        StringBuffer data = new StringBuffer();
        data.append(openTag(strings[14]));
        for (ScenarioStep step : list) {
            data.append(formatStep(step));
        }
        data.append(closeTag(strings[15]));
        return data.toString();
    }

    static String formatStep(ScenarioStep step)
    {
        if (step == null) {
            return "";
        }
        StringBuffer xml = new StringBuffer();
        // The four step values use tag slots 9, 8, 6 and 5, and the step closes with slot 7, not
        // slot 10.
        xml.append(openTag(strings[10]));
        xml.append(formatOptional(strings[9], step.getFirstValue()));
        xml.append(formatOptional(strings[8], step.getSecondValue()));
        xml.append(formatOptional(strings[6], step.getThirdValue()));
        xml.append(formatOptional(strings[5], step.getFourthValue()));
        xml.append(closeTag(strings[7]));
        return xml.toString();
    }

    protected static String formatOptional(String name, int value)
    {
        // For example, 0 gives an element holding "0", while -1 gives "".
        return value == -1 ? "" : formatElement(name, Integer.valueOf(value));
    }

    protected static String formatOptional(String name, float value)
    {
        // The comparison is exact, so -1.0F is dropped but -0.999F is written, and NaN is written
        // as "NaN".
        return value == -1.0F ? "" : formatElement(name, Float.valueOf(value));
    }

    protected static String formatOptional(String name, String value)
    {
        // A null value does not match strings[0] and reaches formatElement, where String.valueOf
        // renders it as the text null.
        return strings[0].equals(value) ? "" : formatElement(name, value);
    }

    protected static String formatOptional(String name, Object value)
    {
        return value == null ? "" : formatElement(name, value);
    }

    protected static String openTag(String name)
    {
        // Returns the name unchanged; closeTag differs from it only by the strings[4] prefix.
        return "" + name + "";
    }

    protected static String closeTag(String name)
    {
        return strings[4] + name + "";
    }

    protected static String formatElement(String name, Object value)
    {
        // The value text comes from String.valueOf, so numbers print in their default Java form,
        // such as 2.5 for a float.
        return openTag(name) + String.valueOf(value) + closeTag(name);
    }

    // Reverses the XOR obfuscation applied to the string literals.
    private static String decode(String s)
    {
        char ac[] = s.toCharArray();
        int l = 0;
        while(l < ac.length)
        {
            char c1;
            // The key character repeats every five positions, so indexes 0, 5 and 10 use the first
            // case and indexes 4 and 9 use the default; XOR-ing twice with the same key gives back
            // the input.
            switch(l % 5)
            {
                case 0:
                    c1 = '$';
                    break;

                case 1:
                    c1 = ';';
                    break;

                case 2:
                    c1 = '.';
                    break;

                case 3:
                    c1 = '&';
                    break;

                default:
                    c1 = 'C';
                    break;
            }
            ac[l] = (char)(ac[l] ^ c1);
            l++;
        }
        // Interning makes equal results share one instance.
        return (new String(ac)).intern();
    }

    private static final String rootTag;
    private static final String entryTag;
    private static final String valueTag;
    private static final String nameTag;
    private static final String stepTag;
    private static final String timeTag;
    private static final String cardTag;
    private static final String lengthTag;
    private static final String idTag;
    private static final String typeTag;
    private static final String pageTag;
    private static final String strings[];
    static 
    {
        rootTag = decode("");
        entryTag = decode("");
        valueTag = decode("");
        nameTag = decode("");
        stepTag = decode("");
        timeTag = decode("");
        cardTag = decode("");
        lengthTag = decode("");
        idTag = decode("");
        typeTag = decode("");
        pageTag = decode("");
        // The formatting methods index this table from 0 to 15, so it must keep exactly these
        // sixteen slots in this order.
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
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

}
