package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Message carrying a single float value parsed from XML.
 */
public class ScaleValueMessage extends MasterMessage {	
	private float value;
	
	public ScaleValueMessage( int id, Node node ) throws Exception{
		super(id);
		value = 0.0f;		
		
		try {
			Node actualNode;
			NodeList nodesList = node.getChildNodes();
			for( int i = 0; i < nodesList.getLength(); i++ ){
				actualNode = nodesList.item(i);
				if( actualNode.hasChildNodes() == false ){
					continue;
				}	
				if( actualNode.getNodeName().equalsIgnoreCase( ScaleValueMessage.constants[1]) ){
					parseValue( actualNode.getFirstChild().getNodeValue().trim() );
					continue;
				}
			}
		} catch ( Exception e ) {
			throw e;
		}
	}
	
	/**
	 * 
	 * @return the parsed value as a float
	 */
	public final float getValue(){
		return value;
	}
	
	/**
	 * Private method for parsing string representation of a float and store into internal variable 
	 * @param str is a string representation of a float
	 */
	private void parseValue( final String str ){		
		try{
			value = Float.parseFloat( str );
		} catch(Exception e){			
			Logger logger=Logger.getLogger( this.getClass() );
			logger.error( ScaleValueMessage.constants[0]+str , e);
		}
	}
	
	private static final String[] constants;
	private static final String label;
	static{
		label = decode( "" );
		String[] tempArray = new String[2];
		tempArray[0] = decode( "" );
		tempArray[1] = decode( "" );
		constants = tempArray;
	}
	
	/**
	 * XORs each character with a rotating five-value key.
	 */
	private static String decode( String encoded ){
		char[] chars = encoded.toCharArray();
		int index = 0;
		while( index < chars.length ){
			int key;
			switch( index % 5 ){
			case 0:
				key = 83;
				break;
			case 1:
				key = 85;
				break;
			case 2:
				key = 41;
				break;
			case 3:
				key = 100;
				break;
			default:
				key = 117;
				break;
			}
			chars[index] = (char) ( chars[index] ^ key );
			index++;
		}
		return new String( chars ).intern();
	}
}
