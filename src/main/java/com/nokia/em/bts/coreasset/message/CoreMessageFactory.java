/*
 * Turns the XML body of a BTS response into one message object. The constructor builds a single
 * DocumentBuilder, and parse reuses it under synchronization. parse checks the root element, reads
 * the message id, number and code from a header child, and picks the message class from the first
 * other child whose name matches an entry of STRINGS. The static initializer fills STRINGS, the
 * texts used for element names, log lines and exception messages, by XOR-ing each char of stored
 * texts. Every failure inside parse leaves it as an InstantiationException.
 */
package com.nokia.em.bts.coreasset.message;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.NodeReplyMessage;
import com.nokia.em.bts.rp.master.connection.RawResponse;
import com.nokia.em.bts.rp.master.connection.ResponseParser;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CoreMessageFactory implements ResponseParser {
	/**
	 * Stays null if the constructor's configuration fails; parse then hits a NullPointerException,
	 * which the generic Exception handler turns into an InstantiationException.
	 */
	private DocumentBuilder documentBuilder;
	private final Logger logger = Logger.getLogger(getClass());

	private static final String RESERVED_FIRST;
	private static final String RESERVED_SECOND;
	private static final String RESERVED_THIRD;
	private static final String RESERVED_FOURTH;
	private static final String RESERVED_FIFTH;
	/**
	 * Holds 80 texts indexed directly by parse; STRINGS[i] is decoded[5 + i].
	 */
	private static final String[] STRINGS;

	static {
		// Encoded texts in decode order: five single constants, then the 80 entries of the lookup table.
		String[] encoded = {
				"", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				// The mask cycles with the char's position mod 5. For example, index 7 gives 7 % 5
				// = 2 and mask 57, and index 9 falls to the default branch and also gets 57.
				switch (index % 5) {
					case 0:
						mask = 73;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 57;
						break;
					case 3:
						mask = 29;
						break;
					default:
						mask = 57;
						break;
				}
				chars[index] = (char) (chars[index] ^ mask);
			}
			// intern makes each decoded text share one instance with any equal string in the pool.
			decoded[n] = new String(chars).intern();
		}
		RESERVED_FIRST = decoded[0];
		RESERVED_SECOND = decoded[1];
		RESERVED_THIRD = decoded[2];
		RESERVED_FOURTH = decoded[3];
		RESERVED_FIFTH = decoded[4];
		// The offset of 5 skips the five single constants: decoded[5] becomes STRINGS[0] and
		// decoded[84] becomes STRINGS[79], so encoded must hold at least 85 texts.
		String[] table = new String[80];
		for (int n = 0; n < table.length; n++) {
			table[n] = decoded[5 + n];
		}
		STRINGS = table;
	}

	// Parse problems are reported through exceptions only, so the handler stays silent.
	private final ErrorHandler errorHandler = new ErrorHandler() {
		@Override
		public void warning(SAXParseException exception) {
		}

		@Override
		public void fatalError(SAXParseException exception) {
		}

		@Override
		public void error(SAXParseException exception) {
		}
	};

	public CoreMessageFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validity errors reported to the handler are dropped, so parsing goes on; malformed XML
		// still ends in a SAXParseException.
		factory.setValidating(true);
		try {
			// These two features switch off loading of external general and parameter entities.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			this.documentBuilder = factory.newDocumentBuilder();
			this.documentBuilder.setErrorHandler(this.errorHandler);
		} catch (ParserConfigurationException exception) {
			// documentBuilder is left null here, so every later parse call fails.
			logger.error(STRINGS[0], exception);
		}
	}

	@Override
	public synchronized BtsMessage parse(RawResponse rawResponse) throws InstantiationException {
		BtsMessage outgoing = null;
		// id stays 0 until a header is read, and the check further down treats 0 as missing.
		int id = 0;
		int index = 0;
		int itemIndex = 0;
		int number = 0;
		int code = 0;
		String name;
		Element element;
		NodeList itemNodeList;
		Node node;
		try {
			element = this.documentBuilder.parse(
					new InputSource(new StringReader(rawResponse.getBody()))).getDocumentElement();
			// If the root name differs from STRINGS[26], no child is examined and null is
			// returned.
			if (element.getNodeName().compareTo(STRINGS[26]) == 0) {
				NodeList nodeList = element.getChildNodes();
				for (index = 0; index < nodeList.getLength(); index++) {
					if (nodeList.item(index).getNodeName().compareTo(STRINGS[55]) == 0) {
						// header block: message id, number and code
						itemNodeList = nodeList.item(index).getChildNodes();
						// In the header, id, number and code come from the trimmed text of each
						// child's first node, and a repeated child wins last. An empty child gives
						// a NullPointerException and non-numeric text gives a
						// NumberFormatException; both end in the generic Exception handler.
						for (itemIndex = 0; itemIndex < itemNodeList.getLength(); itemIndex++) {
							if (itemNodeList.item(itemIndex).getNodeName().compareTo(STRINGS[20]) == 0) {
								id = Integer.parseInt(itemNodeList.item(itemIndex).getFirstChild().getNodeValue()
										.trim());
							} else if (itemNodeList.item(itemIndex).getNodeName().compareTo(STRINGS[8]) == 0) {
								number = Integer.parseInt(itemNodeList.item(itemIndex).getFirstChild().getNodeValue()
										.trim());
							} else if (itemNodeList.item(itemIndex).getNodeName().compareTo(STRINGS[71]) == 0) {
								code = Integer.parseInt(itemNodeList.item(itemIndex).getFirstChild().getNodeValue()
										.trim());
							}
						}
					} else {
						// Any child that is not the header picks the class by its name, tested in
						// order until one matches. compareTo(...) == 0 and equals give the same
						// result here.
						name = nodeList.item(index).getNodeName();
						node = nodeList.item(index);
						if (name.compareTo(STRINGS[28]) == 0) {
							outgoing = new CoreAssetConfigMessage(id, node);
						} else if (name.compareTo(STRINGS[3]) == 0) {
							outgoing = new FileTransferMessage(id, node);
						} else if (name.compareTo(STRINGS[77]) == 0) {
							outgoing = new CoreAssetSettingMessage(id, node);
						} else if (name.compareTo(STRINGS[58]) == 0) {
							outgoing = new FileTransferMessage3(id, node);
						} else if (name.compareTo(STRINGS[63]) == 0) {
							outgoing = new ScenarioResultMessage(id, node);
						} else if (name.compareTo(STRINGS[72]) == 0) {
							outgoing = new ScenarioCompleteMessage(id, node);
						} else if (name.compareTo(STRINGS[52]) == 0) {
							outgoing = new ResultCodeMessage(id, node);
						} else if (name.compareTo(STRINGS[62]) == 0) {
							outgoing = new AssetTransferMessage(id, node);
						} else if (name.compareTo(STRINGS[16]) == 0) {
							outgoing = new ValueSetMessage(id, node);
						} else if (name.compareTo(STRINGS[18]) == 0) {
							outgoing = new ScenarioProgressMessage(id, node);
						} else if (name.compareTo(STRINGS[74]) == 0) {
							outgoing = new ParameterMessage(id, node);
						} else if (name.compareTo(STRINGS[1]) == 0) {
							outgoing = new ScaleValueMessage(id, node);
						} else if (name.compareTo(STRINGS[64]) == 0) {
							outgoing = new BuildFlags(id, node);
						} else if (STRINGS[31].equals(name)) {
							outgoing = new AssetStatusMessage(id, node);
						} else if (STRINGS[70].equals(name)) {
							outgoing = new AssetFaultMessage(id, node);
						} else if (STRINGS[38].equals(name)) {
							outgoing = new ValueFlagMessage(id, node);
						} else if (STRINGS[78].equals(name)) {
							outgoing = new LongValueMessage(id, node);
						} else if (STRINGS[68].equals(name)) {
							outgoing = new ResetStatusResponse(id, node);
						} else if (STRINGS[2].equals(name)) {
							outgoing = new CoreAssetXmlMessage(id, node);
						} else if (STRINGS[24].equals(name)) {
							outgoing = new CoreAssetMessage3(id, node);
						} else if (STRINGS[17].equals(name)) {
							outgoing = new BtsTestListMessage(id, node);
						} else if (STRINGS[61].equals(name)) {
							outgoing = new LabelMessage(id, node);
						} else if (STRINGS[10].equals(name)) {
							outgoing = new CoreAssetFileListMessage(id, node);
						} else if (STRINGS[79].equals(name)) {
							outgoing = new ModeNodeParser(id, node);
						} else if (STRINGS[29].equals(name)) {
							outgoing = new LicenceMessage(id, node);
						} else if (STRINGS[49].equals(name)) {
							outgoing = new ExtendedModeNodeParser(id, node);
						} else if (STRINGS[37].equals(name)) {
							outgoing = new NodeListMessage(id, node);
						} else if (STRINGS[69].equals(name)) {
							outgoing = new CabinetListMessage(id, node);
						} else if (STRINGS[65].equals(name)) {
							outgoing = new AntennaAckMessage(id, node);
						} else if (STRINGS[59].equals(name)) {
							outgoing = new ScenarioIdResponse(id, node);
						} else if (STRINGS[50].equals(name)) {
							outgoing = new StatusCodeMessage(id, node);
						} else if (STRINGS[53].equals(name)) {
							outgoing = new AntennaStatusResponse(id, node);
						} else if (STRINGS[43].equals(name)) {
							outgoing = new FileTransferMessage2(id, node);
						} else if (STRINGS[45].equals(name)) {
							outgoing = new CoreAssetMessage(id, node);
						} else if (STRINGS[12].equals(name)) {
							outgoing = new AntennaReplyMessage(id, node);
						} else if (STRINGS[21].equals(name)) {
							outgoing = new ConfigMessage(id, node);
						} else if (STRINGS[60].equals(name)) {
							outgoing = new ErrorMessage(id, node);
						} else if (STRINGS[76].equals(name)) {
							// Some replies, such as this one, are built from the id alone, and the
							// node is not passed on.
							outgoing = new SimpleAckMessage(id);
						} else if (STRINGS[9].equals(name)) {
							outgoing = new CreateScenarioRequest2(id);
						} else if (STRINGS[32].equals(name)) {
							outgoing = new ScenarioStatusMessage(id, node);
						} else if (STRINGS[57].equals(name)) {
							outgoing = new ScenarioDoneMessage(id);
						} else if (STRINGS[42].equals(name)) {
							outgoing = new ScenarioRequest(id);
						} else if (STRINGS[22].equals(name)) {
							outgoing = new CoreAssetNodeMessage(id, node);
						} else if (STRINGS[7].equals(name)) {
							outgoing = new ConnectionInfoResponse(id, node);
						} else if (STRINGS[13].equals(name)) {
							outgoing = new SetTestLevelResponse(id, node);
						} else if (STRINGS[39].equals(name)) {
							outgoing = new TechLogFileParser(id, node);
						} else if (STRINGS[41].equals(name)) {
							outgoing = new ScenarioAckMessage(id, node);
						} else if (STRINGS[40].equals(name)) {
							outgoing = new ProgressMessage(id, node);
						} else if (STRINGS[5].equals(name)) {
							outgoing = new AntennaRaeMessage(id, node);
						} else if (STRINGS[51].equals(name)) {
							outgoing = new CoreAssetValueMessage(id, node);
						} else if (STRINGS[19].equals(name)) {
							outgoing = new ServiceNodeMessage(id, node);
						} else if (STRINGS[35].equals(name)) {
							outgoing = new StatusMessage(id, node);
						} else if (STRINGS[23].equals(name)) {
							outgoing = new NodeReplyMessage(id, node);
						} else if (STRINGS[25].equals(name)) {
							outgoing = new AntennaRaeMessage2(id, node);
						} else if (STRINGS[67].equals(name)) {
							outgoing = new AntennaMessage(id, node);
						} else if (STRINGS[54].equals(name)) {
							outgoing = new AntennaRaeResponse(id, node);
						} else if (STRINGS[4].equals(name)) {
							outgoing = new NameMessage(id, node);
						} else if (STRINGS[48].equals(name)) {
							outgoing = new AntennaRaeReplyMessage(id, node);
						} else if (STRINGS[56].equals(name)) {
							outgoing = new ReadyMessage(id);
						} else if (STRINGS[6].equals(name)) {
							outgoing = new CodeListMessage(id, node);
						} else {
							// An unmatched name is only logged at trace level; outgoing stays null
							// and the loop goes on.
							logger.trace(STRINGS[44] + name + STRINGS[66]);
						}
					}

					// The header and unmatched children leave outgoing null, so scanning continues
					// with the next child.
					if (outgoing == null) {
						continue;
					}
					// The first message built ends the parse. Because id is set only when the
					// header is visited, the header must come before the payload. For example,
					// payload first and header second leaves id at 0 and throws.
					if (id > 0) {
						outgoing.setNumber(number);
						outgoing.setCode(code);
						// HTTP status 401 (Unauthorized) marks the message as unauthorized.
						outgoing.setUnauthorized(rawResponse.getStatusCode() == 401);
						return outgoing;
					}
					// Reached when id is 0 or negative. The InstantiationException thrown here is
					// an Exception, so the generic handler below logs it again and wraps it in a
					// new InstantiationException.
					logger.error(STRINGS[73]);
					throw new InstantiationException(STRINGS[27]);
				}
				// The loop ended with no matching payload, so outgoing is null here.
				return outgoing;
			}
			// Reached only when the root name did not match; returns null.
			return outgoing;
		} catch (SAXParseException exception) {
			String message = STRINGS[15] + exception.getLineNumber() + STRINGS[46] + exception.getSystemId();
			logger.error(STRINGS[11] + message);
			throw new InstantiationException(STRINGS[75] + exception + "");
		} catch (SAXException exception) {
			logger.error(STRINGS[36], exception);
			throw new InstantiationException(STRINGS[30] + exception + "");
		} catch (Exception exception) {
			logger.error(STRINGS[33], exception);
			throw new InstantiationException(STRINGS[47] + exception + "");
		} catch (Throwable throwable) {
			// Errors as well as exceptions leave parse only as an InstantiationException.
			logger.error(STRINGS[34], throwable);
			throw new InstantiationException(STRINGS[14] + throwable + "");
		}
	}
}
