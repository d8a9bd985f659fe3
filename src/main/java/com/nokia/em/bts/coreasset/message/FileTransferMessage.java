/*
 * Builds a response message either directly from a code plus text or file details, or by walking
 * the direct children of an XML element. The XML constructor looks up element names and recognised
 * values in the constants table, which the static initializer fills through decode when the class
 * loads. Matching children set the response code, the response text or, through parseFileInfo, a
 * FileTransferRequest, and the getters return whatever the constructor left.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Message carrying a response code, a response text and file transfer details.
 */
public class FileTransferMessage extends MasterMessage {
	@SuppressWarnings("unused")
	private int code;
	private String text;
	private FileTransferRequest fileInfo;
	
	/**
	 * Leaves fileInfo null, so getFileInfo returns null for messages built this way.
	 */
	public FileTransferMessage ( int id, int code, String text ){
		super(id);
		this.code = code;
		this.text = text;
	}
	
	/**
	 * Leaves text null, unlike the XML constructor, which defaults it to constants[6].
	 */
	public FileTransferMessage ( int id, int code, FileTransferRequest fileInfo ){
		super(id);
		this.code = code;
		this.fileInfo = fileInfo;
	}		

	/**
	 * Create the message from applicable XML chunk.
	 * @param msgId containts ID of the message
	 * @param rootElement containts accessing to xml elements
	 * @throws Exception
	 */
	public FileTransferMessage ( int msgId, Node rootElement ) throws Exception{
		super( msgId );
		// These defaults stay when the XML lacks the matching child: code -1, text constants[6],
		// fileInfo null.
		code = -1;
		text = FileTransferMessage.constants[6];
		fileInfo = null;
		try {
			NodeList nodeList = rootElement.getChildNodes();
			// Only direct children are scanned, and a repeated element overwrites what an earlier
			// one set, so the last occurrence wins.
			for( int i=0; i<nodeList.getLength(); i++ ){
				if( nodeList.item(i).getNodeName().compareTo( FileTransferMessage.constants[9]) == 0 ){
					if( nodeList.item(i).getFirstChild() != null ){
						String tmp =nodeList.item(i).getFirstChild().getNodeValue().trim();
						// Each recognised response string maps to a fixed code. Trimmed content
						// that matches none leaves code as it was, for example -1 when there was
						// no earlier match.
						if( tmp.compareTo( FileTransferMessage.constants[11]) == 0 ){
							code = 0x0A;
							continue;
						}
						if( tmp.compareTo( FileTransferMessage.constants[5]) == 0 ){
							code = 0x0B;
							continue;
						}
						if( tmp.compareTo( FileTransferMessage.constants[7]) == 0 ){
							code = 0x2B;
							continue;				
						}
						if( tmp.compareTo( FileTransferMessage.constants[10]) == 0 ){
							code = 0x36;
							continue;				
						}
						// a response code element with content is fully handled here
						continue;
					}	
				}
				if( nodeList.item(i).getNodeName().compareTo( FileTransferMessage.constants[4]) == 0 ){
					if( nodeList.item(i).getFirstChild() != null ){
						text = nodeList.item(i).getFirstChild().getNodeValue().trim();
						continue;
					}
				}
				if( nodeList.item(i).getNodeName().compareTo( FileTransferMessage.constants[8]) == 0 ){
					if( nodeList.item(i).getFirstChild() != null ){
						// Passes the element's children rather than the element itself, so
						// parseFileInfo sees the individual detail elements.
						fileInfo = parseFileInfo( nodeList.item(i).getChildNodes() ); 
					}
				}					
			}
		} catch ( Exception e ) {
			throw e;
		}
	}
	
	/**
	 * 
	 * @return response code of message response
	 */
	public final int getCode() {
		return code;
	}
	
	/**
	 * 
	 * @return text of message response
	 */
	public final String getText() {
		return text;
	}
	
	public final FileTransferRequest getFileInfo() {
		return fileInfo;
	}
	
	
	/**
	 * Private method to parse the file transfer details from XML
	 * @param nodeList child nodes of the file transfer element
	 * @return the parsed file transfer details
	 */
	private FileTransferRequest parseFileInfo( NodeList nodeList ){
		// The file name is set to null up front; the other fields keep whatever a new
		// FileTransferRequest holds unless a matching child sets them.
		FileTransferRequest info = new FileTransferRequest();
		info.setFileName( null );
		for( int i=0; i<nodeList.getLength();i++){
			Node node = nodeList.item(i);
			
			
			// Skips nodes without a text value, including whitespace text nodes between elements,
			// so the trim calls below always get a string.
			if( node.getFirstChild() == null || node.getFirstChild().getNodeValue()==null ){
				continue;
			}

			if( node.getNodeName().compareTo( constants[0]) == 0 ){
				info.setFileName( node.getFirstChild().getNodeValue().trim() );
				continue;
			}
			
			if( node.getNodeName().compareTo( constants[2]) == 0 ){
				info.setUserName( node.getFirstChild().getNodeValue().trim() );
				continue;
			}
			
			if( node.getNodeName().compareTo( constants[1]) == 0 ){
				info.setHost( node.getFirstChild().getNodeValue().trim() );
				continue;
			}
			
			if( node.getNodeName().compareTo( constants[3]) == 0 ){
				// The password is stored as a char array, not a String.
				info.setPassword( node.getFirstChild().getNodeValue().trim().toCharArray() );
				continue;
			}					
		}
		
		return info;
	}
	
	private static final String[] constants;
	private static final String constantOne;
	private static final String constantTwo;
	private static final String constantThree;
	private static final String constantFour;
	private static final String constantFive;
	private static final String constantSix;
	private static final String constantSeven;
	private static final String constantEight;
	private static final String constantNine;
	private static final String constantTen;
	static{
		constantOne = decode( "" );
		constantTwo = decode( "" );
		constantThree = decode( "" );
		constantFour = decode( "" );
		constantFive = decode( "" );
		constantSix = decode( "" );
		constantSeven = decode( "" );
		constantEight = decode( "" );
		constantNine = decode( "" );
		constantTen = decode( "" );
		String[] tempArray = new String[12];
		tempArray[0] = decode( "" );
		tempArray[1] = decode( "" );
		tempArray[2] = decode( "" );
		tempArray[3] = decode( "" );
		tempArray[4] = decode( "" );
		tempArray[5] = decode( "" );
		tempArray[6] = decode( "" );
		tempArray[7] = decode( "" );
		tempArray[8] = decode( "" );
		tempArray[9] = decode( "" );
		tempArray[10] = decode( "" );
		tempArray[11] = decode( "" );
		constants = tempArray;
	}
	
	/**
	 * XORs each character with a rotating five-value key.
	 */
	private static String decode( String encoded ){
		// XOR with the same key sequence is its own inverse, so running decode on its own output
		// gives back the input.
		char[] chars = encoded.toCharArray();
		int index = 0;
		while( index < chars.length ){
			int key;
			// The key is chosen by position modulo 5. Index 7 gives 7 % 5 = 2 and key 19, and
			// index 9 gives 4, which falls to the default key 123.
			switch( index % 5 ){
			case 0:
				key = 103;
				break;
			case 1:
				key = 69;
				break;
			case 2:
				key = 19;
				break;
			case 3:
				key = 59;
				break;
			default:
				key = 123;
				break;
			}
			chars[index] = (char) ( chars[index] ^ key );
			index++;
		}
		// intern returns the pooled instance, so equal results share one String object.
		return new String( chars ).intern();
	}
}
