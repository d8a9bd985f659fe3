/*
 * Holds one message's settings for the master-message framework, either passed straight to the
 * first constructor or parsed from a DOM node by the second. The parser walks the node's direct
 * children: an active element sets the active flag and can end parsing. A formation element fills
 * enabled, ratio, base id, offset and limit, and a reuse element fills flagged, weight, channel
 * and slot. Every child of those two sections also goes through applyAttribute, which can set
 * threshold, start time or end time. Element names and log-message pieces come from a static table
 * that the static initializer builds through decode.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoreAssetXmlMessage extends MasterMessage {

	/**
	 * Note the crossing of names: reuseThreshold is stored in threshold and formationThreshold in
	 * ratio. The reuse-section fields (flagged, weight, channel, slot) are not set here and keep
	 * their defaults of false or -1.
	 */
	public CoreAssetXmlMessage(int id, float reuseThreshold, float formationThreshold, boolean enabled, boolean active, long startTime, long endTime, long baseId, long offset, long limit) {
		
		// Field initializers run after super returns, so the -1 defaults are already in place
		// before the assignments below overwrite them.
		super(id);
		
		this.threshold = reuseThreshold;
		this.ratio = formationThreshold;
						
		this.enabled = enabled;
		
		this.active = active;
		
		this.startTime = startTime;
		this.endTime = endTime;
		
		this.baseId = baseId;
		this.offset = offset;
		this.limit  = limit;
		
	}

	
	/**
	 * Reads the message values from the child elements of the given node.
	 * Parsing stops as soon as the active flag is read as false.
	 */
	public CoreAssetXmlMessage(int id, Node node) throws Exception {

		// By this point the field initializers have run, so any value the XML does not supply
		// stays at -1, or false for the flags.
		super(id);

		
		// Only direct children are examined here; the two inner loops go exactly one level deeper,
		// and anything nested further is ignored.
		NodeList nodeList = node.getChildNodes();
		
		// Declared outside the loops so the catch blocks can name the child element whose parsing
		// failed.
		String name = "";
		
		for (int j=0; j<nodeList.getLength(); j++) {
			
			
			Node element = nodeList.item(j);
			
			
			if (element.getNodeName().equals(tagNames[CoreAssetXmlMessage.TAG_ACTIVE]) ||
					element.getNodeName().equals(tagNames[CoreAssetXmlMessage.TAG_ACTIVE_ALIAS])
			) {
				
			    	// Boolean.valueOf gives true only for "true" in any case, so " TRUE " trims to
			    	// true and "yes" gives false. An empty element has no first child, and the
			    	// resulting NullPointerException is not caught here, so it escapes the
			    	// constructor.
			    	active = Boolean.valueOf(element.getFirstChild().getNodeValue().trim());
			    	
			    	// Siblings already read keep their values, but later ones are skipped. For
			    	// example, with children formation, active=false, reuse, the formation values
			    	// are read while weight, channel and slot stay at -1.
			    	if (!isActive()) {
			    		
			    		break;
			    		
			    	}
					
						
			}  else if (element.getNodeName().equals(tagNames[CoreAssetXmlMessage.TAG_FORMATION])) {    		
				
    		NodeList childNodeList = element.getChildNodes();
    		    		
    		for (int k=0; k<childNodeList.getLength(); k++) {
    		
    			try {
    			
    				Node childElement = childNodeList.item(k);
    			
    			
    				name = childElement.getNodeName();
				
					// applyAttribute runs before the name checks for every child, so threshold,
					// start time and end time may appear under either section. If it throws, the
					// checks below are skipped for that child and the catch logs it.
					applyAttribute(childElement, name);
				
    				if (name.equals(tagNames[CoreAssetXmlMessage.TAG_ENABLED])) {
						
    					
    					enabled = Boolean.valueOf(childElement.getFirstChild().getNodeValue().trim());
						
    					
    				} else if (name.equals(tagNames[CoreAssetXmlMessage.TAG_THRESHOLD])) {
						
						
						// The threshold tag inside the formation section feeds ratio, not
						// threshold, matching how the first constructor stores formationThreshold.
						ratio = Float.parseFloat(childElement.getFirstChild().getNodeValue().trim());
						
						
					} else if (name.equals(tagNames[CoreAssetXmlMessage.TAG_BASE_ID])) {
						
						
						baseId = Long.parseLong(childElement.getFirstChild().getNodeValue().trim());
						
										
					} else if (name.equals(tagNames[CoreAssetXmlMessage.TAG_OFFSET])) {
						
						
						offset = Long.parseLong(childElement.getFirstChild().getNodeValue().trim());
						
										
					} else if (name.equals(tagNames[CoreAssetXmlMessage.TAG_LIMIT])) {
						
						
						limit = Long.parseLong(childElement.getFirstChild().getNodeValue().trim());
												
					}

					
        		// a malformed child element is logged and the next one is read
    			} catch (Exception e) {
    				
    				// The log line is built from three table pieces around the failing element's
    				// name and the exception text. The field being parsed keeps whatever value it
    				// had before.
    				logger.error(tagNames[CoreAssetXmlMessage.INSERT_TAG_FORMATION_EXCEPTION] + name + tagNames[CoreAssetXmlMessage.FORMATION_DETAILED_MESSAGE] + e.getMessage() + tagNames[CoreAssetXmlMessage.FORMATION_MESSAGE_END]);
    				
    			}
				    			
    		}
			
			
		} else if (element.getNodeName().equals(tagNames[CoreAssetXmlMessage.TAG_REUSE])) {
    		
			
    		NodeList childNodeList = element.getChildNodes();
    		    		
    		for (int k=0; k<childNodeList.getLength(); k++) {
    			
    			try {
    			
    				Node childElement = childNodeList.item(k);
    			
    				name = childElement.getNodeName();
				
					applyAttribute(childElement, name);
						
    				if (name.equals(tagNames[CoreAssetXmlMessage.TAG_FLAGGED])) {
						
    					
    					flagged = Boolean.valueOf(childElement.getFirstChild().getNodeValue().trim());
						
    					
    				} else if (name.equals(tagNames[CoreAssetXmlMessage.TAG_BAND])) {
						
						
						// The band tag in the reuse section supplies the weight value.
						weight = Float.parseFloat(childElement.getFirstChild().getNodeValue().trim());
						
										
					} else if (name.equals(tagNames[CoreAssetXmlMessage.TAG_CHANNEL])) {
						
						
						// Integer.parseInt rejects text such as "3.5" with NumberFormatException,
						// which the catch below logs, leaving channel unchanged.
						channel = Integer.parseInt(childElement.getFirstChild().getNodeValue().trim());
									
						
					} else if (name.equals(tagNames[CoreAssetXmlMessage.TAG_SLOT])) {
						
						
						slot = Integer.parseInt(childElement.getFirstChild().getNodeValue().trim());
												
					}

					
        		// a malformed child element is logged and the next one is read
    			} catch (Exception e) {
    				
    				logger.error(tagNames[CoreAssetXmlMessage.INSERT_TAG_REUSE_EXCEPTION] + name + tagNames[CoreAssetXmlMessage.DETAILED_MESSAGE] + e.getMessage() + tagNames[CoreAssetXmlMessage.REUSE_MESSAGE_END]);
    				
    			}
				    			
    		}
    			
			
		}
		
		
		}
	}

	
	/**
	 * Returns the threshold value.
	 * 
	 * @return threshold value
	 */
	public float getThreshold() {
		
		
		return threshold;
		
		
	}


	/**
	 * Returns the ratio read from the formation element.
	 * 
	 * @return ratio
	 */
	public float getRatio() {
		
		
		return ratio;
		
		
	}
	
	
	/**
	 * Returns the enabled flag read from the formation element.
	 * 
	 * @return true, if enabled, false otherwise
	 */
	public boolean isEnabled() {
		
		
		return enabled;
		
		
	}


	/**
	 * Returns the active flag.
	 * 
	 * @return true, if active, false otherwise
	 */
	public boolean isActive() {
		
		
		return active;
		
		
	}

	
	public long getStartTime() {
		
		
		return startTime;
		
		
	}
	
	
	public long getEndTime() {
		
		
		return endTime;
		
		
	}
	
	
	public long getBaseId() {
		
		
		return baseId;
		
		
	}
	
	
	public long getOffset() {
		
		
		return offset;
		
		
	}
	
	
	public long getLimit() {
		
		
		return limit;
		
		
	}

	
	public boolean isFlagged() {
		
		
		return flagged;
		
		
	}


	public float getWeight() {
		
		
		return weight;
		
		
	}


	public int getChannel() {
		
		
		return channel;
		
		
	}

	
	public int getSlot() {
		
		
		return slot;
		
		
	}


	public float getPower() {
		
		
		return power;
		
		
	}
	

	public boolean isLocked() {
		
		
		return locked;
		
		
	}
	
	
	public long getSequence() {
		
		
		return sequence;
		
		
	}
	

	public long getEpoch() {
		
		
		return epoch;
		
		
	}
	

	public float getRate() {
		
		
		return rate;
		
		
	}
	

	public long getMask() {
		
		
		return mask;
		
		
	}
	

	public long getMarker() {
		
		
		return marker;
		
		
	}
	

	/**
	 * Reads the threshold, start time or end time from the given element, if its name matches.
	 * 
	 * @param node element to read
	 * @param name name of the element
	 */
	private void applyAttribute(Node node, String name) {
		
		
		// At most one of the three fields is set per call because of the else chain; a name
		// matching none of them leaves the state untouched.
		if (name.equals(tagNames[CoreAssetXmlMessage.INSERT_TAG_THRESHOLD])) {
			
			
			// An empty element makes getFirstChild return null, and the exception propagates to
			// the caller's catch block.
			threshold = Float.parseFloat(node.getFirstChild().getNodeValue().trim());
			
			
		} 
		
		
		else if (name.equals(tagNames[CoreAssetXmlMessage.INSERT_TAG_START_TIME])) {
			
			
			startTime = Long.parseLong(node.getFirstChild().getNodeValue().trim());
			
			
		}	
		
		
		else if (name.equals(tagNames[CoreAssetXmlMessage.INSERT_TAG_END_TIME])) {
			
			
			endTime = Long.parseLong(node.getFirstChild().getNodeValue().trim());
			
			
		}	
		
		
	}


	/**
	 * Restores a string constant stored in XOR-masked form.
	 * 
	 * @param text masked text
	 * @return restored, interned text
	 */
	private static String decode(String text) {
		
		// toCharArray returns a new array, so the caller's string is not altered.
		char[] chars = text.toCharArray();
		
		for (int i = 0; i < chars.length; i++) {
			
			int key;
			
			// The key cycles with the character position modulo 5; for example, position 7 gives 7
			// % 5 = 2 and key 29.
			switch (i % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 65;
					break;
				default:
					key = 77;
					break;
			}
			
			// XOR with the same key is its own inverse, so applying this loop twice to a string
			// returns the input.
			chars[i] = (char) (chars[i] ^ key);
			
		}
		
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
		
	}
	
	
	/**
	 * Indices into tagNames, where element names and log-message fragments share the one table.
	 * Each index must be unique and below the table size set in the static initializer.
	 */
	private static final int TAG_ACTIVE = 0;	
	private static final int TAG_BAND = 1;

	private static final int TAG_REUSE = 2;		
	private static final int TAG_FLAGGED = 3;
	private static final int TAG_ENABLED = 4;
	
	private static final int TAG_BASE_ID = 5;
	private static final int TAG_ACTIVE_ALIAS = 6;
	private static final int TAG_CHANNEL = 7;		
	
	private static final int TAG_FORMATION = 8;		
	private static final int FORMATION_MESSAGE_END = 9;		
	private static final int INSERT_TAG_REUSE_EXCEPTION = 10;
	private static final int INSERT_TAG_FORMATION_EXCEPTION = 11;	
	private static final int REUSE_MESSAGE_END = 12;
	private static final int DETAILED_MESSAGE = 13;
	
	private static final int TAG_SLOT = 14;
	private static final int TAG_THRESHOLD = 15;
	private static final int FORMATION_DETAILED_MESSAGE = 16;
	private static final int TAG_OFFSET = 17;
	private static final int TAG_LIMIT = 18;
	
	private static final int INSERT_TAG_THRESHOLD = 19;	
	private static final int INSERT_TAG_START_TIME = 20;
	private static final int INSERT_TAG_END_TIME = 21;

	/**
	 * Each of these -1 defaults survives whenever the matching element is absent, so callers
	 * cannot tell a missing value from a real -1.
	 */
	private float threshold = -1;	
	private float ratio = -1;
	
	
	private boolean enabled;
	private boolean active;

	
	private long startTime = -1;
	private long endTime = -1;
		
	
	private long baseId = -1;
	private long offset = -1;
	private long limit = -1;
	
	
	private float weight = -1;	
	
	private boolean flagged;

	
	private int channel = -1;
	private int slot = -1;
		
	
	private float power = -1;
	private boolean locked;
	
	
	private long sequence = -1;
	private long epoch = -1;
	
	
	private float rate = -1;	
	private long mask = -1;
	
	private long marker = -1;
	
	
	/**
	 * Filled once in the static initializer and read by both the parser and the error logging.
	 */
	private static final String[] tagNames;
	
	
	/**
	 * Created per instance with getClass, so a subclass logs under its own category.
	 */
	private Logger logger = Logger.getLogger(this.getClass());	
	
	
    private static final String firstReservedText;
	
	
	private static final String secondReservedText;
	
	
	private static final String thirdReservedText;
	
	
	private static final String fourthReservedText;
	
	
	private static final String fifthReservedText;
	
	
	private static final String sixthReservedText;		
	
	
	private static final String seventhReservedText;
	
	
	private static final String eighthReservedText;		
	
	
	private static final String ninthReservedText;

	
	private static final String tenthReservedText;		
	
	
	private static final String eleventhReservedText;
	
	
	private static final String twelfthReservedText;

	
	private static final String thirteenthReservedText;
	private static final String fourteenthReservedText;
	private static final String fifteenthReservedText;		
	
	
	private static final String sixteenthReservedText;
	
	
	static {
		
		
		firstReservedText = decode("");
		
		
		secondReservedText = decode("");
		
		
		thirdReservedText = decode("");
		
		
		fourthReservedText = decode("");
		
		
		fifthReservedText = decode("");
		
		
		sixthReservedText = decode("");		
		
		
		seventhReservedText = decode("");	
		
		
		eighthReservedText = decode("");		
		
		
		ninthReservedText = decode("");						
		
		
		tenthReservedText = decode("");		
		
		
		eleventhReservedText = decode("");		
		
		
		twelfthReservedText = decode("");
		
		
		thirteenthReservedText = decode("");
		fourteenthReservedText = decode("");
		fifteenthReservedText = decode("");		

	
		sixteenthReservedText = decode("");
			
			
		// The size is derived from the highest index, 21, giving 22 slots. A new index above
		// INSERT_TAG_END_TIME requires changing this expression, or the store below it would throw
		// ArrayIndexOutOfBoundsException.
		tagNames = new String[CoreAssetXmlMessage.INSERT_TAG_END_TIME + 1];
			
		
		// Each slot is produced by decode at class load, before any constructor can look up a tag
		// name.
		tagNames[CoreAssetXmlMessage.TAG_ACTIVE] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.TAG_BAND] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.TAG_REUSE] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.TAG_FLAGGED] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.TAG_ENABLED] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.TAG_BASE_ID] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.TAG_ACTIVE_ALIAS] = decode("");	
		
		
		tagNames[CoreAssetXmlMessage.TAG_CHANNEL] = decode("");	
		
		
		tagNames[CoreAssetXmlMessage.TAG_FORMATION] = decode("");
		
				
		tagNames[CoreAssetXmlMessage.FORMATION_MESSAGE_END] = decode("");	
		
		
		tagNames[CoreAssetXmlMessage.INSERT_TAG_REUSE_EXCEPTION] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.INSERT_TAG_FORMATION_EXCEPTION] = decode("");	
		
		
		tagNames[CoreAssetXmlMessage.REUSE_MESSAGE_END] = decode("");	
		
		
		tagNames[CoreAssetXmlMessage.DETAILED_MESSAGE] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.TAG_SLOT] = decode("");
		
		tagNames[CoreAssetXmlMessage.TAG_THRESHOLD] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.FORMATION_DETAILED_MESSAGE] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.TAG_OFFSET] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.TAG_LIMIT] = decode("");

		
		tagNames[CoreAssetXmlMessage.INSERT_TAG_THRESHOLD] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.INSERT_TAG_START_TIME] = decode("");
		
		
		tagNames[CoreAssetXmlMessage.INSERT_TAG_END_TIME] = decode("");	
			
		
	}


}
