/*
 * Holds one configuration unit: cell and site ids, a name, channel and sector counts, a mode, and
 * two integer flag lists. It writes these values into an XML element, copies them between
 * instances, and starts asynchronous read and write tasks. The writable flag splits the behaviour.
 * A writable instance keeps its own page list and cabinet and can be edited but not read, written
 * or copied. A non-writable instance is the reverse, and looks up its parts and cabinet through
 * Environment.getSite(). The static initializer must fill stringTable before any constructor runs,
 * since the default constructor reads entry 36.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.nokia.em.bts.rp.master.tool.AsyncTask;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CoreAssetSettings extends AbstractCoreAssetConfiguration implements ConfigurationUnit
{
    /**
     * Besides being serialized, the cell id is the key getCabinet uses to look up the cabinet when
     * the instance is not writable.
     */
    private int cellId;
    private int siteId;
    private String name;

    /**
     * Can hold duplicates because addFeatureFlag does not check for them; buildNode tests flags 44
     * and 45 here.
     */
    private List<Integer> featureFlags;
    private int channelCount;
    private int sectorCount;
    /**
     * Kept free of duplicates by addEnabledFlag.
     */
    private List<Integer> enabledFlags;
    private int mode;

    /**
     * Each tag key is assigned exactly once, in the static initializer below.
     */
    protected static final String tagKeyFirst;
    protected static final String tagKeySecond;
    protected static final String tagKeyThird;
    protected static final String tagKeyFourth;
    protected static final String tagKeyFifth;
    protected static final String tagKeySixth;
    protected static final String tagKeySeventh;
    protected static final String tagKeyEighth;
    protected static final String tagKeyNinth;
    protected static final String tagKeyTenth;
    protected static final String tagKeyEleventh;
    protected static final String tagKeyTwelfth;
    protected static final String tagKeyThirteenth;
    protected static final String tagKeyFourteenth;
    protected static final String tagKeyFifteenth;
    protected static final String tagKeySixteenth;
    protected static final String tagKeySeventeenth;
    protected static final String tagKeyEighteenth;
    protected static final String tagKeyNineteenth;


    Logger log = Logger.getLogger(getClass());

    /**
     * Edited by setPages, addPage, removePage and reset; getPage and getPages never read it and
     * consult the site's parts instead.
     */
    private List<ConfigurationPart> pages;
    /**
     * Returned by getCabinet only while the instance is writable.
     */
    private Cabinet cabinet;

    /**
     * Holds element names, log messages and exception messages, picked by index throughout the
     * class.
     */
    private static final String[] stringTable;

    /**
     * Runs once when the class loads, so every constant is ready before a constructor or tagFor
     * can index stringTable.
     */
    static
    {
        tagKeyNineteenth = decode("");
        tagKeySixth = decode("");
        tagKeySecond = decode("");
        tagKeyTenth = decode("");
        tagKeyEighth = decode("");
        tagKeyFifteenth = decode("");
        tagKeyEighteenth = decode("");
        tagKeySeventh = decode("");
        tagKeyFourth = decode("");
        tagKeyThirteenth = decode("");
        tagKeySixteenth = decode("");
        tagKeyFourteenth = decode("");
        tagKeySeventeenth = decode("");
        tagKeyNinth = decode("");
        tagKeyThird = decode("");
        tagKeyTwelfth = decode("");
        tagKeyFirst = decode("");
        tagKeyEleventh = decode("");
        tagKeyFifth = decode("");

        // Size 37 covers every index used in the class, 0 through 36.
        String[] table = new String[37];
        table[0] = decode("");
        table[1] = decode("");
        table[2] = decode("");
        table[3] = decode("");
        table[4] = decode("");
        table[5] = decode("");
        table[6] = decode("");
        table[7] = decode("");
        table[8] = decode("");
        table[9] = decode("");
        table[10] = decode("");
        table[11] = decode("");
        table[12] = decode("");
        table[13] = decode("");
        table[14] = decode("");
        table[15] = decode("");
        table[16] = decode("");
        table[17] = decode("");
        table[18] = decode("");
        table[19] = decode("");
        table[20] = decode("");
        table[21] = decode("");
        table[22] = decode("");
        table[23] = decode("");
        table[24] = decode("");
        table[25] = decode("");
        table[26] = decode("");
        table[27] = decode("");
        table[28] = decode("");
        table[29] = decode("");
        table[30] = decode("");
        table[31] = decode("");
        table[32] = decode("");
        table[33] = decode("");
        table[34] = decode("");
        table[35] = decode("");
        table[36] = decode("");
        stringTable = table;
    }

    // Restores an encoded string constant.
    private static String decode(String encoded)
    {
        // Works on the array from toCharArray, so the argument is untouched. Each character is
        // XORed with a mask chosen by its position modulo 5. For example, position 7 gives 7 % 5 =
        // 2, so mask 9, and position 5 wraps back to mask 122.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int mask;
            switch (index % 5)
            {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 75;
                    break;
                default:
                    mask = 14;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }


    public CoreAssetSettings(ConfigurationOwner parentOwner)
    {
        // Puts -1 in every numeric field; the page list is not allocated here.
        this(parentOwner, -1, -1, -1, stringTable[36], -1, -1, -1);
    }

    public CoreAssetSettings(ConfigurationOwner parentOwner, int state, int cellId, int siteId,
            String name, int channelCount, int sectorCount, int mode)
    {
        // The lists are only given initial capacities of 20 and 10; these do not limit their size.
        super(parentOwner, state, 14);
        this.cellId = cellId;
        this.siteId = siteId;
        this.name = name;
        this.channelCount = channelCount;
        this.sectorCount = sectorCount;
        this.mode = mode;
        this.featureFlags = new ArrayList<Integer>(20);
        this.enabledFlags = new ArrayList<Integer>(10);
    }


    private CoreAssetSettings(ConfigurationUnit source)
    {
        // Produces a writable copy with no owner and an empty page list.
        this(null, source.getState(), source.getCellId(), source.getSiteId(), source.getName(),
                source.getChannelCount(), source.getSectorCount(), source.getModeValue());
        setWritable(true);
        this.pages = new ArrayList<ConfigurationPart>();
        // Reads the source's private field, so the source must actually be a CoreAssetSettings for
        // the cast to succeed. Both flag lists are new lists, so later edits to the source's lists
        // do not reach the copy.
        this.featureFlags.addAll(((CoreAssetSettings) source).featureFlags);
        this.enabledFlags.addAll(source.getEnabledFlags());
    }



    public CoreAssetSettings(String name, int siteId){
        // Starts from the default -1 values and then overrides only the name and site id.
        this((ConfigurationOwner)null);
        log = Logger.getLogger(getClass());
        setName(name);
        setSiteId(siteId);
        this.pages = new ArrayList<ConfigurationPart>();
        setWritable(true);
    }

    @Override
    protected final Node buildNode(Document document)
    {
        // Children go in a fixed order: state, cell id, site id and name as given, then sector
        // count, channel count and mode mapped to names by tagFor. For example, a mode of 53 is
        // written as stringTable[10], and the default -1 falls to stringTable[8].
        Element sectorCollectionElement = document.createElement(stringTable[25]);

        sectorCollectionElement.appendChild(appendValueElement(document, stringTable[30], getState()));
        sectorCollectionElement.appendChild(appendValueElement(document, stringTable[24],
                getCellId()));
        sectorCollectionElement.appendChild(appendValueElement(document, stringTable[28],
                getSiteId()));
        sectorCollectionElement.appendChild(appendValueElement(document, stringTable[27], getName()));
        sectorCollectionElement.appendChild(appendValueElement(document, stringTable[32],
                tagFor(sectorCount)));
        sectorCollectionElement.appendChild(appendValueElement(document, stringTable[29],tagFor(channelCount)));
        sectorCollectionElement.appendChild(appendValueElement(document, stringTable[33],
                tagFor(mode)));

        // The flag element is appended even when neither flag 45 nor flag 44 is set; in that case
        // it is empty. The checks read featureFlags, not enabledFlags.
        Element localEnabledFlagCollectionElement = document.createElement(stringTable[31]);

        if (hasFeatureFlag(45))
        {

            localEnabledFlagCollectionElement.appendChild((document.createElement(stringTable[34])));
        }
        if (hasFeatureFlag(44))
        {

            localEnabledFlagCollectionElement.appendChild((document.createElement(stringTable[26])));
        }

        sectorCollectionElement.appendChild(localEnabledFlagCollectionElement);
        return sectorCollectionElement;
    }


    protected final static String tagFor(int settingsId)
        {
            String elementName;

            // Eleven specific ids have their own names; every other value, including -1, shares
            // the default entry.
            switch (settingsId){
                case 27:
                    elementName = stringTable[11];
                    break;
                case 28:
                    elementName = stringTable[6];
                    break;
                case 44:
                    elementName = stringTable[9];
                    break;
                case 45:
                    elementName = stringTable[15];
                    break;
                case 52:
                    elementName = stringTable[7];
                    break;
                case 53:
                    elementName = stringTable[10];
                    break;
                case 54:
                    elementName = stringTable[13];
                    break;
                case 55:
                    elementName = stringTable[12];
                    break;
                case 57:
                    elementName = stringTable[14];
                    break;
                case 58:
                    elementName = stringTable[16];
                    break;
                case 62:
                    elementName = stringTable[5];
                    break;
                default:
                    elementName = stringTable[8];
                    break;
            }
            return elementName;
        }

    protected final void setChannelCount(int channelCount){
        this.channelCount = channelCount;
    }

    protected final void setSectorCount(int sectorCount){
        this.sectorCount = sectorCount;
    }

    protected final void addFeatureFlag(int flag){
        // Unlike addEnabledFlag, this allows duplicates. That does not change hasFeatureFlag,
        // which only tests for presence.
        featureFlags.add(flag);
    }

    protected final void setSiteId(int siteId){
        this.siteId = siteId;
    }

    protected final void setCellId(int cellId){
        this.cellId = cellId;
    }

    protected final void setModeValue(int mode){
        this.mode = mode;
    }

    protected final void addEnabledFlag(int flag){
        if(!enabledFlags.contains(flag)){
            enabledFlags.add(flag);
        }
    }

    protected final void removeEnabledFlag(int flag){
        // Integer.valueOf selects remove(Object) rather than remove(int index). Only the first
        // match is removed, and an absent flag leaves the list unchanged.
        enabledFlags.remove(Integer.valueOf(flag));

    }

    @Override
    protected final void applyTo(Configurable other)
    {
        // instanceof is false for null, so a null argument also ends up logged here, and this
        // object is left unchanged.
        if (!(other instanceof CoreAssetSettings) || other == null)
        {
            log.error( stringTable[20]  + other);
            return;
        }
        try
        {
            // Copies the counts, ids, feature flags and mode, then the other object's settings.
            // The name, state and enabled flags are not copied. An exception is only logged, so
            // setters that already ran stay applied.
            CoreAssetSettings settings = (CoreAssetSettings)other;
            setChannelCount(settings.getChannelCount());
            setSectorCount(settings.getSectorCount());
            setSiteId(settings.getSiteId());
            setCellId(settings.getCellId());
            // A new list, so later changes to the other object's flags do not appear here.
            this.featureFlags = new ArrayList<Integer>(settings.featureFlags);
            this.mode = settings.getModeValue();
            assignSettings(settings.getSettingsCopy());
        }
        catch(Exception e)
        {
            log.error(e);
        }
    }

    @Override
    public final void setName(String name)
    {
        this.name = name;
    }

    @Override
    public final int getCellId()
    {
        return cellId;
    }

    @Override
    public final List<Integer> getEnabledFlags()
    {
        // Returns the live list, so callers that modify it change this object.
        return enabledFlags;
    }

    @Override
    public final int getSiteId()
    {
        return siteId;
    }

    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public void read(Callback cl)
    {
        // Only non-writable instances may read. The task gets this object and the callback
        // argument, and the method returns at once without waiting for it.
        if (isWritable())
            throw new UnsupportedOperationException(stringTable[35]);
        else
        {
            AsyncTask reader = new ScenarioCallTask(this, cl);
            reader.start();
            return;
        }
    }


    @Override
    public void write(Callback cl)
    {
        // Mirrors read, but starts the flagged task variant.
        if (isWritable())
            throw new UnsupportedOperationException(stringTable[2]);
        else
        {
            AsyncTask writer = new ScenarioCallFlaggedTask(this, cl);
            writer.start();
            return;
        }
    }

    /** The payload of a read or write request: these settings as XML. */
    final String createRequest()
    {
        return toXmlString();
    }

    /** Tells the observers that the state may have changed. */
    final void refreshState()
    {
        notifyObservers();
    }

    @Override
    public final boolean hasFeatureFlag(int flag)
    {
        // contains compares the autoboxed Integer by value.
        return featureFlags.contains(flag);
    }

    @Override
    public final int getSectorCount()
    {
        return sectorCount;
    }

    @Override
    public final int getChannelCount()
    {
        return channelCount;
    }

    @Override
    public final int getModeValue()
    {
        return mode;
    }

    @Override
    public ConfigurationUnit copy()
    {
        // Only non-writable instances can be copied; the result is always writable.
        if (isWritable())
        {
            throw new UnsupportedOperationException(stringTable[3]);
        }
        else
        {
            return new CoreAssetSettings(this);
        }
    }

    @Override
    public void setPages(List<ConfigurationPart> pages)
    {
        if (!isWritable())
            throw new UnsupportedOperationException(stringTable[19]);
        if (pages != null){
            // Stores the caller's list itself, so the two share later changes. A null argument is
            // logged, and the previous list is kept.
            this.pages = pages;
        }
        else
            this.log.error(stringTable[18]);
    }

    @Override
    public void addPage(ConfigurationPart page)
    {
        if (!isWritable())
            throw new UnsupportedOperationException(stringTable[1]);
        if (page != null)
        {
            pages.add(page);
        }
        else
        {
            this.log.error(stringTable[0]);
        }
    }

    @Override
    public void removePage(ConfigurationPart page)
    {
        if (!isWritable())
            throw new UnsupportedOperationException(stringTable[4]);
        else
            pages.remove(page);
    }

    @Override
    public void removePageById(int id)
    {
        if (!isWritable())
            throw new UnsupportedOperationException(stringTable[21]);
        else
            removePage(getPage(id));
    }

    @Override
    public ConfigurationPart getPage(int id) {

        ConfigurationPart part = Environment.getSite().getPart(id);
        // The carrier check is by identity, so a copy never matches even when its fields are
        // equal.
        return part != null && part.findCarrier(getState()) == this ? part : null;
    }

     @Override
    public List<ConfigurationPart> getPages()
    {
        // Builds a fresh list from the site's parts on every call, keeping those whose carrier for
        // this state is this object; the local pages field plays no part.
        List<ConfigurationPart> relevantParts = new ArrayList<ConfigurationPart>();
        Iterator iterator = Environment.getSite().getParts().iterator();
        while (iterator.hasNext())
        {
            ConfigurationPart part = (ConfigurationPart) iterator.next();
            if (part.findCarrier(getState()) == this)
                relevantParts.add(part);
        }
        return relevantParts;
    }

    @Override
    public void setCabinet(Cabinet cabinet)
    {
        if (!isWritable())
            throw new UnsupportedOperationException(stringTable[23]);
        if (cabinet != null)
            this.cabinet = cabinet;
        else
            this.log.error(stringTable[22]);
    }

    @Override
    public Cabinet getCabinet(){
        // While writable, this returns the cabinet set through setCabinet, which is null before
        // that call and after reset.
        if(isWritable()){
            return this.cabinet;
        }
        // A non-writable instance looks its cabinet up by cell id.
        return Environment.getSite().getCabinet(getCellId());
    }

    @Override
    public void reset()
    {
        if (!isWritable())
            throw new UnsupportedOperationException(stringTable[17]);
        cabinet = null;
        // Clears the list object itself, so a list handed to setPages is emptied for its caller
        // too.
        pages.clear();
    }

    @Override
    public Object toConfigObject(){
        // Goes through copy, so it throws on writable instances and otherwise returns a writable
        // copy.
        return this.copy();
    }
}
