/*
 * CabinetScenario runs one cabinet-test scenario over a BTS connection. The constructor stores the
 * connection, listener, timeout and a configuration summary built from its arguments, and start
 * hands the instance to a CabinetTask, which reads and writes its package-visible fields. started
 * stays set until the task's cleanup clears it; cancel sets stopRequested, may interrupt the
 * scenario, and sends a control request. reportStatus and dispatchEntries pass BTS results and
 * entry lists to the listener, and parseScenarios turns an XML element into CabinetEntry values.
 * The static trapFlag, which CabinetTask also reads, decides which continue and return branches
 * are taken in several methods.
 */
package com.nokia.em.bts.coreasset.scenario.cabinettests;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CabinetListMessage;
import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.btstests.BtsTestRegistry;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CabinetScenario implements Scenario {
	
	/**
	 * Each method copies this into a local at entry, so a change during a call only affects later
	 * calls; parseScenarios inverts it whenever CoreAssetFactory.snapshotEnabled is set.
	 */
	public static boolean trapFlag;
	
/**
 * {@inheritDoc}
 */
@Override
public void start() {
	
	// Only CabinetTask.cleanup clears started, so a second start before the task has cleaned up
	// throws IllegalStateException.
	if(this.started) {
	throw new IllegalStateException(lookupTable[23]);
	};
	this.started = true;
	
	CabinetScenario.log.debug(lookupTable[24]);
	// The task works on this instance's fields, so all configuration must be in place before
	// start.
	new CabinetTask(this).start();
	}

/**
 * {@inheritDoc}
 */
@Override
public boolean cancel(){
	// Every path returns true; when not started, cancel only logs.
	if (this.started) {
	// CabinetTask checks this after parsing the transferred file and then reports status 62
	// instead of registering the test.
	this.stopRequested = true;
	
	// interrupt the scenario unless the test registry has an entry for it
	if (this.btsTests.find(0, this.scenarioName) == null) {
	this.connection.interruptScenario(this.scenarioId);
	}
	// The control request is sent whether or not the interrupt above was issued.
	this.connection.sendToBTS(new ControlRequest(this.scenarioId, this.scenarioName));
	// With trapFlag set, the debug log below also runs after a cancel.
	if (!CabinetScenario.trapFlag) {
	return true;
	}
	}
	CabinetScenario.log.debug(lookupTable[45]);
	
	return true;
	}

/**
 * Reports a result code to the listener; codes other than 27, 42, 60 and 62
 * are reported as -1. While the trap flag is set, the following cases run as well.
 */
void reportStatus(final int resultCode){
	boolean trapped = CabinetScenario.trapFlag;
	
	// With trapFlag clear, only the matching code is reported, and any other code is reported as
	// -1. With it set, control falls through: code 60 reports 60, then 62, then 27, then -1.
	switch (resultCode) {
	case 42:
	this.listener.onStatus(42);
	if (!trapped) {
	return;
	}
	case 60:
	this.listener.onStatus(60);
	if (!trapped) {
	return;
	}
	case 62:
	this.listener.onStatus(62);
	if (!trapped) {
	return;
	}
	case 27:
	this.listener.onStatus(27);
	if (!trapped) {
	return;
	}
	default:
	this.listener.onStatus(-1);
	return;
	}
	}

/**
 * Null entries are skipped. If the listener throws, the entry's name, target, source and kind are
 * logged and the loop goes on, so one failing entry does not stop the rest.
 */
void dispatchEntries(final CabinetListMessage cabinetListMessage) {
	boolean trapped = CabinetScenario.trapFlag;
	Iterator<CabinetEntry> iterator = cabinetListMessage.getEntries().iterator();
	while (iterator.hasNext()) {
	CabinetEntry entry = iterator.next();
	if (entry != null) {
	try {
	this.listener.onEntry(entry);
	continue;
	} catch (Exception ex) {
	CabinetScenario.log.error(lookupTable[46]+entry.getName()+
	lookupTable[48]+entry.getTarget()+lookupTable[49]+entry.getSource()+lookupTable[50]+entry.getKind());
	if (!trapped) {
	continue;
	}
	}
	}
	// Reached only for a null entry, or for a failed entry while trapFlag is set; entries handled
	// without error skip it through the continue.
	CabinetScenario.log.debug(lookupTable[47]);
	}
	
	}

/**
 * Parses the cabinet entries from the given XML element.
 */
public static List<CabinetEntry> parseScenarios (Element element) {
	boolean trapped = CabinetScenario.trapFlag;
	// getElementsByTagName matches descendants at any depth, each producing at most one entry.
	final NodeList nodeList = element.getElementsByTagName(lookupTable[42]);
	final ArrayList<CabinetEntry> cabinetList = new ArrayList<CabinetEntry>();
	// These starting values only show up in the catch log when the first item fails before its
	// fields are reset.
	String name = lookupTable[25];
	String source = lookupTable[44];
	String target = lookupTable[35];
	int kind = -1;

	// while the trap flag is set, the first pass skips the bounds check
	for (int index = 0; (trapped && index == 0) || index < nodeList.getLength(); index++) {
	try {
	// Any exception while reading an item drops only that item after it is logged, and the loop
	// moves on to the next item.
	NodeList childNodes = nodeList.item(index).getChildNodes();
	name = lookupTable[28];
	source = lookupTable[30];
	target = lookupTable[26];
	kind = -1;

	for (int childIndex = 0; (trapped && childIndex == 0) || childIndex < childNodes.getLength(); childIndex++) {
	Node node = childNodes.item(childIndex);
	// Children without nodes of their own, such as empty elements or whitespace text, carry no
	// value and are skipped.
	if(!node.hasChildNodes()) {
	continue;
	}
	String nodeName = node.getNodeName();
	// If the first child is an element, DOM returns a null node value, so trim throws and the
	// whole item is dropped by the catch.
	String value = node.getFirstChild().getNodeValue().trim();
	// Tag names match case-insensitively; if a tag repeats, the last one wins.
	if(nodeName.equalsIgnoreCase(lookupTable[39]))
	{
		name = value;
		if(!trapped) {
		continue;
		}
	}
	if(nodeName.equalsIgnoreCase(lookupTable[43])) {
	source = value;
	if (!trapped)
		{
		continue;
		}
	}
	if(nodeName.equalsIgnoreCase(lookupTable[37])) {
	target = value;
	if(!trapped) {
	continue;
	}
	}
	// Four recognised values map to kinds 0 to 3. An unrecognised value leaves kind at -1, or at
	// whatever an earlier child of the same item set.
	if(nodeName.equalsIgnoreCase(lookupTable[33])) {
	if(value.equalsIgnoreCase(lookupTable[32])) {
	kind = 0;
	if (!trapped) {
		continue;
		}
	}
	if(value.equalsIgnoreCase(lookupTable[38])) {
	kind = 1;
	if(!trapped) {
		continue;
		}
	}
	if(value.equalsIgnoreCase(lookupTable[27])) {
	kind = 2;
	if (!trapped)
		{
		continue;
	}
	}
	if(value.equalsIgnoreCase(lookupTable[36])) {
	kind = 3;
		}
	}
	}
	// One entry is added per item whose children were read without an exception.
	cabinetList.add(new DefaultCabinetEntry(name, source, target, kind));
	}
	catch(Exception e) {
		log.error(lookupTable[34] + name + lookupTable[31] + source + lookupTable[41] +target 
				+ lookupTable[29] + kind + lookupTable[40]+ e.getMessage());
	}
	}

	cabinetList.trimToSize();
	// When snapshotEnabled is set, trapFlag becomes the opposite of the value read at entry, so
	// each such call toggles it.
	if (CoreAssetFactory.snapshotEnabled) {
	trapFlag = !trapped;
	}
	return cabinetList;
	}

/**
 * Defaults to BTS in the constructor, and CabinetTask sends it in the start message.
 */
public BtsMessage.DestinationType getMessageTarget() {
	return messageTarget;
	}

/**
 * Takes effect only if called before start, because the task reads it when building the start
 * message.
 */
public void setMessageTarget(final BtsMessage.DestinationType messageTarget) {
	this.messageTarget = messageTarget;
	}

private static final String stringOne;
private static final String stringTwo;
private static final String stringThree;
private static final String stringFour;
private static final String stringFive;
private static final String stringSix;
private static final String stringSeven;
private static final String stringEight;
private static final String stringNine;

/**
 * Runs once at class load, before any constructor or static method, so lookupTable and log are set
 * before use.
 */
static
{
stringOne = decode("");
stringFive = decode("");
stringEight = decode("");
stringThree = decode("");
stringTwo = decode("");
stringSix = decode("");
stringNine = decode("");
stringSeven = decode("");
stringFour = decode("");

String[] strings = new String[51];
strings[0] = decode("");
strings[1] = decode("");
strings[2] = decode("");
strings[3] = decode("");
strings[4] = decode("");
strings[5] = decode("");
strings[6] = decode("");
strings[7] = decode("");
strings[8] = decode("");
strings[9] = decode("");
strings[10] = decode("");
strings[11] = decode("");
strings[12] = decode("");
strings[13] = decode("");
strings[14] = decode("");
strings[15] = decode("");
strings[16] = decode("");
strings[17] = decode("");
strings[18] = decode("");
strings[19] = decode("");
strings[20] = decode("");
strings[21] = decode("");
strings[22] = decode("");
strings[23] = decode("");
strings[24] = decode("");
strings[25] = decode("");
strings[26] = decode("");
strings[27] = decode("");
strings[28] = decode("");
strings[29] = decode("");
strings[30] = decode("");
strings[31] = decode("");
strings[32] = decode("");
strings[33] = decode("");
strings[34] = decode("");
strings[35] = decode("");
strings[36] = decode("");
strings[37] = decode("");
strings[38] = decode("");
strings[39] = decode("");
strings[40] = decode("");
strings[41] = decode("");
strings[42] = decode("");
strings[43] = decode("");
strings[44] = decode("");
strings[45] = decode("");
strings[46] = decode("");
strings[47] = decode("");
strings[48] = decode("");
strings[49] = decode("");
strings[50] = decode("");

lookupTable = strings;
log = Logger.getLogger(CabinetScenario.class);
}

/**
 * Decodes an obfuscated string constant.
 */
private static String decode(final String encoded) {
	// Each character is XORed with a key chosen by its position modulo 5; for example, position 7
	// gives 7 % 5 = 2 and key 73. Applying the routine twice gives back the input. The result is
	// interned.
	final char[] chars = encoded.toCharArray();
	int index = 0;
	while(index < chars.length) {
		int key;
		switch(index % 5) {
		case 0:
			key = 35;
			break;
		case 1:
			key = 55;
			break;
		case 2:
			key = 73;
			break;
		case 3:
			key = 14;
			break;
		default:
			key = 106;
			break;
		}
		chars[index] = (char)(chars[index] ^ key);
		index++;
	}
	return new String(chars).intern();
}

/**
 * The limit of time to wait in seconds.  If zero it means "no timeout".
 */
int timeoutSeconds;

/**
 * The connection to the BTS.
 */
BtsConnection connection;

/**
 * The listener to notify of events.
 */
ScenarioListener listener;

/**
 * Summary of the configuration settings.
 */
String configSummary;

/**
 * The scenario name.
 */
String scenarioName;

/**
 * The status of the scenario's use.
 */
boolean started;
/**
 * Set by cancel, read by CabinetTask, and reset in its cleanup.
 */
boolean stopRequested;

/**
 * The assigned scenario id.
 */
int scenarioId;

/**
 * Singleton registry. The task adds an entry once the scenario is running and removes it on
 * completion or a null reply; cancel interrupts only when find returns null.
 */
BtsTestRegistry btsTests;

private static final String[] lookupTable;

private static final int MILLIS_PER_SECOND = 1000;

BtsMessage.DestinationType messageTarget;

/**
 * Assigned at the end of the static block.
 */
static Logger log;

public CabinetScenario (final BtsConnection connection, final ScenarioListener listener, 
		                                     final int timeoutSeconds, final boolean b6, final int d5, final int d10, 
		                                     final int d15, 
		                                     final int numIntraConnectionStarted,  
		                                     final int numRuToRuUp, 
		                                     final int extraParameter, final int lastParameter) {
	// When set, construction toggles CoreAssetFactory.snapshotEnabled at the end.
	boolean trapped = CabinetScenario.trapFlag;
	
	this.started = false;
	this.stopRequested = false;
	this.messageTarget = BtsMessage.DestinationType.BTS;
	
	// Save the actual argument values as internal fields.
	this.connection = connection;
	this.listener = listener;
	// The name comes from the table, not from the arguments.
	this.scenarioName = lookupTable[12];
	this.timeoutSeconds = timeoutSeconds;
	
	// Label strings from the table wrap each argument value. The task sends the result to the BTS
	// as the configuration summary.
	final StringBuffer sb = new StringBuffer();
	
			sb.append(lookupTable[1]+timeoutSeconds + lookupTable[21]);
			sb.append(lookupTable[0]);
			sb.append(lookupTable[2]+numIntraConnectionStarted+lookupTable[6]);
			sb.append(lookupTable[16]+numRuToRuUp+lookupTable[11]);
			sb.append(lookupTable[9]+extraParameter+ lookupTable[7]);
			sb.append(lookupTable[4]+lastParameter +lookupTable[20]);
			sb.append(lookupTable[5]);
			sb.append(lookupTable[22]);
			sb.append(lookupTable[18]+d5 +lookupTable[8]);
			sb.append(lookupTable[10]+d10 + lookupTable[15]);
			sb.append(lookupTable[3] + d15 +lookupTable[17]);
			sb.append(lookupTable[19]);
			
			sb.append(lookupTable[14]+b6 + lookupTable[13]);
		
	// compute and save the configuration summary
	this.configSummary = sb.toString();
	// Stores the singleton so that cancel and the task use the same registry.
	this.btsTests = BtsTestRegistry.getInstance();
if(trapped) {
	CoreAssetFactory.snapshotEnabled = !CoreAssetFactory.snapshotEnabled;
}
}

/**
 * Runs the main constructor first, then replaces its default BTS target with the given one.
 */
public CabinetScenario (final BtsConnection btsConnection, 
final ScenarioListener scenarioListener, final int timeoutSeconds, 
final boolean b6, 
final int d5, final int d10, final int d15,
final int numIntraConnectionStarted, final int numRuToRuUp, final int extraParameter, final int lastParameter, 
final BtsMessage.DestinationType messageTarget) {
	this(btsConnection, scenarioListener, timeoutSeconds, b6, d5, d10, d15, numIntraConnectionStarted, numRuToRuUp, extraParameter, lastParameter);
	this.messageTarget = messageTarget;
	}

};
