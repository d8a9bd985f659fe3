/*
 * Holds the settings of one configuration (id, rate, priority, mode, level, name, channel, power
 * and an int array) and the ids of the sites and carriers linked to it, and writes those settings
 * into a DOM element. The inherited writable flag splits instances into two modes. Non-writable
 * instances resolve their site and carrier ids against the Environment's site and may launch
 * StartTask or StopTask. Writable copies made by copy() keep their own Cabinet and
 * ConfigurationUnit lists and notify observers when edited. The id lists are Vectors that readers
 * lock while iterating, and applyTo moves settings from another instance into this one.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Repository class for containing all information related to a configuration.
 */
public class CoreAssetConfiguration extends AbstractCoreAssetConfiguration implements ConfigurationPart {

	protected static final String tagKeyK;

	protected static final String tagKeyL;

	protected static final String tagKeyM;

	protected static final String tagKeyN;

	protected static final String tagKeyO;

	protected static final String tagKeyP;

	protected static final String tagKeyQ;

	protected static final String tagKeyR;

	protected static final String tagKeyS;

	protected static final String tagKeyT;

	protected static final String tagKeyU;

	protected static final String tagKeyV;

	protected static final String tagKeyW;

	protected static final String tagKeyX;

	protected static final String tagKeyY;

	protected static final String tagKeyZ;

	protected static final String tagKeyAa;

	protected static final String tagKeyAb;

	protected static final String tagKeyAc;

	protected static final String tagKeyAd;

	protected static final String tagKeyAe;

	/**
	 * Table of element names and log and exception messages, read by index throughout the class;
	 * it is filled once in the static initializer.
	 */
	private static final String[] strings;

	static {
		tagKeyQ = decode("");
		tagKeyZ = decode("");
		tagKeyP = decode("");
		tagKeyAc = decode("");
		tagKeyO = decode("");
		tagKeyAd = decode("");
		tagKeyV = decode("");
		tagKeyY = decode("");
		tagKeyW = decode("");
		tagKeyM = decode("");
		tagKeyL = decode("");
		tagKeyN = decode("");
		tagKeyAe = decode("");
		tagKeyX = decode("");
		tagKeyR = decode("");
		tagKeyU = decode("");
		tagKeyK = decode("");
		tagKeyS = decode("");
		tagKeyAb = decode("");
		tagKeyT = decode("");
		tagKeyAa = decode("");
		// Holds 48 entries, indexes 0 to 47; the largest index used is 47, the root element name
		// in buildNode.
		strings = new String[] {
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode("") };
	}

	/**
	 * Decodes a stored string by xor-ing each character with a rotating key.
	 */
	private static String decode(String encoded) {
		// Works on a copy of the characters, so the argument is left unchanged; because XOR is its
		// own inverse, running the result through again gives back the input.
		char[] tempCharArray = encoded.toCharArray();
		int stringIndex = 0;
		while (stringIndex < tempCharArray.length) {
			int key;
			// The key depends only on the position modulo 5, so the five keys repeat; for example,
			// index 7 gives 7 % 5 = 2 and uses 0x7f.
			switch (stringIndex % 5) {
			case 0:
				key = 2;
				break;
			case 1:
				key = 0xd;
				break;
			case 2:
				key = 0x7f;
				break;
			case 3:
				key = 5;
				break;
			default:
				key = 0x65;
			}
			tempCharArray[stringIndex] = (char) (tempCharArray[stringIndex] ^ key);
			stringIndex++;
		}
		// Interning returns the canonical instance, so equal constants share one String object.
		return new String(tempCharArray).intern();
	}

	/**
	 * Each id appears at most once when added through addSiteId; setSiteIds can replace the list,
	 * and the new list is then the lock that readers use.
	 */
	private List<Integer> siteIds;

	/**
	 * Filled through addCarrierId without duplicates; findCarrier and getCarriers resolve these
	 * ids against the Environment's site.
	 */
	private List<Integer> carrierIds;

	/**
	 * Priority for this configuration.
	 */
	private int priority;

	/**
	 * Rate for this configuration.
	 */
	private int rate;

	/**
	 * Mode for this configuration.
	 */
	private int mode2;

	/**
	 * Level for this configuration.
	 */
	private int level;

	/**
	 * Name for this configuration.
	 */
	private String name;

	/**
	 * Power for this configuration.
	 */
	private int power;

	/**
	 * Channel for this configuration.
	 */
	private int channel;

	/**
	 * Values for this configuration.
	 */
	private int[] values;

	/**
	 * Set only through setOwner and returned by getOwner; the owner passed to the constructors
	 * goes to the superclass instead.
	 */
	private ConfigurationNode ownerNode;

	/**
	 * Package-visible so that StartTask and StopTask log through the configuration they work on.
	 */
	Logger logger;

	/**
	 * Allocated only by the copy constructor and the int constructor, so it is null for instances
	 * built through the owner constructors; clearAll checks for that.
	 */
	private List<Cabinet> sites;

	private List<ConfigurationUnit> carriers;

	/**
	 * Returned by getSite only while writable and reset to null by clearAll.
	 */
	private Site site;

	/**
	 * Kept here as well as passed to the superclass; getConfigId, toString and the tasks read this
	 * field.
	 */
	private int configId;

	/**
	 * Default constructor.
	 * 
	 * @param owner
	 *            Object which owns this configuration
	 */
	public CoreAssetConfiguration(ConfigurationOwner owner) {
		// Every number starts as -1 and the name as strings[3]; nameOf turns -1 into its default
		// name when the node is built.
		this(owner, -1, -1,
				-1, -1,
				strings[3], -1,
				-1);
	}

	/**
	 * Constructor with initial values.
	 * 
	 * @param owner
	 *            Object which owns this configuration
	 * @param configId
	 *            Identifier for this configuration
	 * @param rate
	 *            Rate for this configuration
	 * @param priority
	 *            Priority for this configuration
	 * @param level
	 *            Level for this configuration
	 * @param name
	 *            Name for this configuration
	 * @param channel
	 *            Channel for this configuration
	 * @param power
	 *            Power for this configuration
	 */
	public CoreAssetConfiguration(ConfigurationOwner owner, int configId,
			int rate, int priority, int level, String name, int channel,
			int power) {
		// The superclass receives the owner, the id and the constant 5.
		super(owner, configId, 5);

		this.storeState(-1);
		// Mode is not a constructor parameter, so it always starts at -1 here; the copy
		// constructor sets it afterwards.
		this.setMode2(-1);
		this.configId = configId;
		this.logger = Logger.getLogger(getClass());
		this.rate = rate;
		this.priority = priority;
		this.level = level;
		// Vectors synchronize single calls; the readers below also lock on the list while they
		// iterate over it.
		siteIds = new Vector<Integer>();
		carrierIds = new Vector<Integer>();
		this.name = name;
		this.channel = channel;
		this.power = power;
		// An empty array, not null, so buildNode's loop writes no value elements instead of
		// failing.
		this.values = new int[0];
	}

	/**
	 * Copy constructor used only by copy(). The main constructor takes no values, owner node or
	 * mode, so they are set afterwards. The id lists start empty, and values points to the same
	 * array as the source's.
	 */
	private CoreAssetConfiguration(ConfigurationPart source) {
		this(null, source.getConfigId(), source.getRate(), source.getPriority(),
				source.getLevel(), source.getName(), source.getChannel(),
				source.getPower());

		this.setValues(source.getValues());
		this.setOwner(source.getOwner());
		this.setName(source.getName());
		this.setMode2(source.getMode2());
		this.sites = new ArrayList<Cabinet>();
		this.carriers = new ArrayList<ConfigurationUnit>();
		// Marks the copy writable, so getSite, getSiteList and getCarriers switch to the local
		// fields and the editing methods stop throwing.
		this.setWritable(true);
	}

	/**
	 * Creates configuration. Sets given configuration id.
	 * 
	 * @param configId
	 *            Given configuration id.
	 */
	public CoreAssetConfiguration(int configId) {
		// The cast selects the owner overload, because a bare null would match both the
		// ConfigurationOwner and the ConfigurationPart constructors.
		this((ConfigurationOwner) null);
		// Overwrites only the local field; the superclass was given -1 by the delegated
		// constructor.
		this.configId = configId;

		this.sites = new ArrayList<Cabinet>();
		this.carriers = new ArrayList<ConfigurationUnit>();
		this.setWritable(true);
	}

	@Override
	protected final Node buildNode(Document xmlBuilder) {
		// Children are appended in a fixed order: id, then rate, mode, priority and level, which
		// go through nameOf, so codes that are not listed come out as the default name, then name,
		// channel and power, and finally a container of values.
		Element configuration = xmlBuilder.createElement(strings[47]);

		configuration.appendChild(appendValueElement(xmlBuilder, strings[43],
				getConfigId()));
		configuration.appendChild(appendValueElement(xmlBuilder, strings[46], nameOf(this.rate)));
		configuration.appendChild(appendValueElement(xmlBuilder, strings[41], nameOf(this.mode2)));
		configuration.appendChild(appendValueElement(xmlBuilder, strings[42],
				nameOf(this.priority)));
		configuration.appendChild(appendValueElement(xmlBuilder, strings[39],
				nameOf(this.level)));
		configuration.appendChild(appendValueElement(xmlBuilder, strings[40], this.getName()));
		configuration.appendChild(appendValueElement(xmlBuilder, strings[38],
				this.getChannel()));
		configuration.appendChild(appendValueElement(xmlBuilder, strings[45],
				this.getPower()));

		Node valuesNode = xmlBuilder.createElement(strings[44]);
		configuration.appendChild(valuesNode);

		// One element per array entry with its decimal text; for example, values {3, -1} gives two
		// elements holding "3" and "-1".
		for (int i = 0; i < values.length; i++) {
			Node valueNode = xmlBuilder.createElement(strings[37]);
			valuesNode.appendChild(valueNode);

			Node valueText = xmlBuilder.createTextNode(Integer.toString(values[i]));
			valueNode.appendChild(valueText);
		}

		return configuration;
	}

	protected final void setOwner(ConfigurationNode owner) {
		this.ownerNode = owner;
	}

	/**
	 * Returns a name as string for given value. If no name is defined,
	 * returns the default name.
	 * 
	 * @param value
	 *            Constant for which we want a name
	 * @return Name for given value
	 */
	protected static final String nameOf(int value) {
		// Twelve codes have their own names and every other value, including the -1 default, maps
		// to strings[16]; for example, nameOf(57) gives strings[18] and nameOf(-1) gives
		// strings[16].
		switch (value) {
		case 27:
			return strings[22];
		case 28:
			return strings[15];
		case 46:
			return strings[14];
		case 47:
			return strings[24];
		case 48:
			return strings[23];
		case 52:
			return strings[21];
		case 53:
			return strings[19];
		case 54:
			return strings[20];
		case 55:
			return strings[26];
		case 57:
			return strings[18];
		case 58:
			return strings[25];
		case 62:
			return strings[17];
		default:
			return strings[16];
		}
	}

	protected final void setPriority(int priority) {
		this.priority = priority;
	}

	protected final void setRate(int rate) {
		this.rate = rate;
	}

	protected final void setMode2(int mode) {
		this.mode2 = mode;
	}

	protected final void setLevel(int level) {
		this.level = level;
	}

	protected final void setSiteIds(List<Integer> siteIds) {
		this.siteIds = siteIds;
	}

	protected final void setName(String name) {
		this.name = name;
	}

	protected final void setChannel(int channel) {
		this.channel = channel;
	}

	protected final void setConfigId(int configId) {
		this.configId = configId;
	}
	
	protected final void setPower(int power) {
		this.power = power;
	}

	protected final void setValues(int[] values) {
		this.values = values;
	}

	/**
	 * Waits until the hardware model reports that it is ready, polling every
	 * 100 ms, or until the thread is interrupted.
	 */
	final void waitForHardware() {

		// There is no timeout: the loop ends only when the model reports ready or the thread is
		// interrupted.
		boolean modelDone = false;
		logger.debug(strings[29]);
		while (!modelDone) {
			try {
				if (Environment.isHWModelReady()) {
					modelDone = true;
					logger.debug(strings[30]);
					break;
				}
				// Sleeps 100 ms between polls instead of spinning on the check.
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				logger.debug(strings[28], ex);
				// Restores the interrupt flag that sleep cleared, so callers can still see it; the
				// method then returns although the model may not be ready.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Override
	public final ConfigurationNode getOwner() {
		return ownerNode;
	}

	@Override
	public final int getRate() {
		return rate;
	}

	/**
	 * Returns priority.
	 * 
	 * @return Priority of configuration is returned.
	 */
	@Override
	public final int getPriority() {
		return priority;
	}

	/**
	 * Returns mode.
	 * 
	 * @return Mode of configuration.
	 */
	@Override
	public final int getMode2() {
		return mode2;
	}

	/**
	 * Returns level of configuration.
	 * 
	 * @return Level of configuration.
	 */
	@Override
	public final int getLevel() {
		return level;
	}

	/**
	 * Adds only if given site id does not exist.
	 * 
	 * @param siteId
	 *            Site id of site which is added.
	 */
	protected final void addSiteId(int siteId) {
		// contains compares boxed values with equals, so calling addSiteId(4) twice leaves a
		// single 4.
		Integer id = siteId;

		if (!siteIds.contains(id)) {
			siteIds.add(id);
		}
	}

	/**
	 * Adds only if given carrier id does not exist.
	 * 
	 * @param carrierId
	 *            Id of carrier which is added.
	 */
	protected final void addCarrierId(int carrierId) {
		Integer carrier = carrierId;

		if (!carrierIds.contains(carrier)) {
			carrierIds.add(carrier);
		}
	}

	/**
	 * Removes a carrier if same carrier id exists.
	 * 
	 * @param carrierId
	 *            Carrier id of carrier which is removed.
	 */
	protected final void removeCarrierId(int carrierId) {
		// Guards against a null list that setSiteIds could install.
		if (carrierIds != null) {
			synchronized (carrierIds) {
				for (int i = 0; i < carrierIds.size(); i++) {
					if (Integer.parseInt(carrierIds.get(i).toString()) == carrierId) {
						carrierIds.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Removes a site if same site id exists.
	 * 
	 * @param siteId
	 *            Site id of site which is removed.
	 */
	protected final void removeSiteId(int siteId) {
		if (siteIds != null) {
			synchronized (siteIds) {
				for (int i = 0; i < siteIds.size(); i++) {
					if (Integer.parseInt(siteIds.get(i).toString()) == siteId) {
						siteIds.remove(i);
					}
				}
			}
		}
	}

	@Override
	public void startTask(Callback listener, int intPriority) {
		// Only non-writable instances may start a task; the task runs asynchronously and reports
		// through the listener.
		if (isWritable()) {
			throw new UnsupportedOperationException(strings[33]);
		}
		new StartTask(this, listener, intPriority).start();
	}

	@Override
	public void stopTask(Callback listener, int intPriority) {
		if (isWritable()) {
			throw new UnsupportedOperationException(strings[0]);
		}
		new StopTask(this, listener, intPriority).start();
	}

	@Override
	protected final void applyTo(Configurable source) {
		// Copies only the settings fields; ids, owner, site and the local lists stay as they are.
		// A source of any other type is only logged.
		if (source instanceof CoreAssetConfiguration && source != null) {
			try {
				CoreAssetConfiguration copy = (CoreAssetConfiguration) source;

				this.setPriority(copy.getPriority());
				this.setMode2(copy.getMode2());
				this.setLevel(copy.getLevel());
				this.setRate(copy.getRate());
				this.setName(copy.getName());
				this.setChannel(copy.getChannel());
				this.setPower(copy.getPower());
				this.setValues(copy.getValues());
				this.setName(copy.getName());

			} catch (Exception e) {
				logger.error(e);
			}
		} else {
			logger.error(strings[34] + source);
		}
	}

	@Override
	public ConfigurationPart copy() {
		// Only non-writable instances can be copied, so a copy cannot be copied again unless it is
		// made non-writable.
		if (isWritable()) {
			throw new UnsupportedOperationException(strings[6]);
		}
		return new CoreAssetConfiguration(this);
	}

	@Override
	public final List<Integer> getCarrierIds() {
		synchronized (carrierIds) {
			// Returns a snapshot taken under the list's lock, so changes to the result do not
			// touch the stored ids.
			return new ArrayList<Integer>(carrierIds);
		}
	}

	@Override
	public final List<Integer> getSiteIds() {
		synchronized (siteIds) {
			return new ArrayList<Integer>(siteIds);
		}
	}

	/**
	 * Returns name of Core Asset configuration.
	 * 
	 * @return Name as string.
	 */
	@Override
	public final String getName() {
		return name;
	}

	/**
	 * Returns channel.
	 * 
	 * @return Channel as integer.
	 */
	@Override
	public final int getChannel() {
		return channel;
	}

	@Override
	public final int getPower() {
		return power;
	}

	@Override
	public final int[] getValues() {
		return values;
	}

	@Override
	public final Site getSite() {
		// A writable copy returns the site given to setSite, which may still be null; otherwise
		// the Environment's current site is used.
		if (isWritable()) {
			return site;
		} else {
			return Environment.getSite();
		}
	}

	@Override
	public final void setSite(Site site) {
		this.site = site;
	}

	@Override
	public final List<Cabinet> getSites() {
		// Resolves each id through the site's cabinet registry, skips ids that have no cabinet and
		// sorts the result with RankComparator; 20 is only the initial capacity.
		List<Cabinet> ret = new ArrayList<Cabinet>(20);
		Site cabinets = getSite().getCabinetRegistry();

		synchronized (siteIds) {
			for (int i = 0; i < siteIds.size(); i++) {
				Cabinet site = cabinets.getCabinet(siteIds.get(i));

				if (site != null) {
					ret.add(site);
				}
			}
		}
		Collections.sort(ret, new RankComparator());
		return ret;
	}

	@Override
	public void addSite(Cabinet site) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(strings[1]);
		}
		sites.add(site);
		// Reports the change with the site's id and the constant 10.
		this.notifyRangeChanged(site.getId(), 10);
	}

	@Override
	public void removeSite(Cabinet site) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(strings[4]);
		}

		// A null site, for example from removeSiteById with an unknown id, is ignored and no
		// observers are notified.
		if (site != null) {
			sites.remove(site);
			notifyObservers();
		}
	}

	@Override
	public void removeSiteById(int id) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(strings[5]);
		}

		removeSite(findSite(id));
	}

	@Override
	public Cabinet findSite(int id) {
		synchronized (siteIds) {
			for (int i = 0; i < siteIds.size(); i++) {
				// Comparing an Integer with an int unboxes it, so the test is by value; the
				// cabinet always comes from the Environment's site, even on a writable copy.
				if (siteIds.get(i) == id) {
					return Environment.getSite().getCabinet(id);
				}
			}
		}
		return null;
	}

	@Override
	public Cabinet findSiteByName(String siteName) {
		Site site = Environment.getSite();
		synchronized (siteIds) {
			for (int i = 0; i < siteIds.size(); i++) {
				// Returns the first id, in list order, whose cabinet exists and has the given
				// name.
				if (site.getCabinet(siteIds.get(i)) != null && site.getCabinet(siteIds.get(i)).getName().equals(siteName)) {
					return Environment.getSite().getCabinet(siteIds.get(i));
				}
			}
		}
		return null;
	}

	@Override
	public List<Cabinet> getSiteList() {
		if (isWritable()) {
			// Returns the live list, not a copy, so a caller's changes alter this configuration's
			// sites.
			return sites;
		}
		List<Cabinet> cabinets = new ArrayList<Cabinet>();

		Site site = Environment.getSite();
		synchronized (siteIds) {
			for (int i = 0; i < siteIds.size(); i++) {
				int Id = siteIds.get(i);
				Cabinet foundSite = site.getCabinet(Id);

				if (foundSite != null) {
					cabinets.add(foundSite);
				} else {
					// An id with no cabinet is left out of the result and logged with the
					// configuration id.
					logger.debug(strings[11] + Id + strings[13]
							+ getConfigId() + strings[12]);
				}
			}
		}
		return cabinets;
	}

	@Override
	public void addCarrier(ConfigurationUnit carrier) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(strings[2]);
		}
		carriers.add(carrier);
		// Reports the change with the carrier's state and the constant 14.
		this.notifyRangeChanged(carrier.getState(), 14);
	}

	@Override
	public void removeCarrier(ConfigurationUnit carrier) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(strings[27]);
		}

		if (carrier != null) {
			carriers.remove(carrier);
			notifyObservers();
		}
	}

	@Override
	public void removeCarrierById(int id) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(strings[10]);
		}

		removeCarrier(findCarrier(id));
	}

	@Override
	public ConfigurationUnit findCarrier(int id) {
		synchronized (carrierIds) {
			for (int i = 0; i < carrierIds.size(); i++) {
				if (carrierIds.get(i) == id) {
					return Environment.getSite().getSettings(id);
				}
			}
		}
		return null;
	}

	@Override
	public List<ConfigurationUnit> getCarriers() {
		if (isWritable()) {
			// As in getSiteList, a writable copy returns its live list; otherwise the ids are
			// resolved through the site's settings and missing ones are logged.
			return carriers;
		}
		List<ConfigurationUnit> foundCarriers = new ArrayList<ConfigurationUnit>();

		Site site = Environment.getSite();
		synchronized (carrierIds) {
			for (int i = 0; i < carrierIds.size(); i++) {
				int Id = carrierIds.get(i);
				ConfigurationUnit foundCarrier = site.getSettings(Id);

				if (foundCarrier != null) {
					foundCarriers.add(foundCarrier);
				} else {
					logger.debug(strings[8] + Id + strings[9]
							+ getConfigId() + strings[7]);
				}
			}
		}
		return foundCarriers;
	}

	@Override
	public void setChannelAndSave(int channel) {
		// Allowed only on writable copies; observers are notified after the channel changes.
		if (!isWritable()) {
			throw new UnsupportedOperationException(strings[31]);
		}
		this.setChannel(channel);
		notifyObservers();
	}

	@Override
	public void clearAll() {
		// Sites and carriers are allocated together, so carriers is non-null here too. Each site
		// and carrier is detached from this configuration before the lists are cleared.
		if (sites != null) {
			for (int i = 0; i < sites.size(); i++) {
				sites.get(i).removeConfiguration(this);
			}
			sites.clear();

			for (int i = 0; i < carriers.size(); i++) {
				carriers.get(i).removePage(this);
			}
			carriers.clear();
			site = null;
		}
	}

	@Override
	public void setConfigIdAndSave(int configId) {
		if (!isWritable()) {
			throw new UnsupportedOperationException(strings[32]);
		}

		this.setConfigId(configId);
		notifyObservers();
	}

	@Override
	public int getConfigId() {
		return configId;
	}

	@Override
	public String toString() {
		// Concatenates a prefix, the id, a separator and the channel.
		return strings[35] + configId + strings[36] + channel + "";
	}

	@Override
	public Object toConfigObject() {
		// Delegates to copy(), so it throws the same exception on a writable instance.
		return this.copy();
	}

}
