/*
 * Streams a performance XML file with StAX and reports each measured value to a
 * PerformanceValueListener together with the current end date, dn and modeled value. Element names
 * are matched against string constants: a start element with one prefix opens a parameter block,
 * each other element inside it becomes one applyValue call, and an end element with another prefix
 * closes the block. End dates are parsed with a shared SimpleDateFormat whose zone comes from an
 * offset found in the date text and is cached per date string. The format and cache are mutable
 * instance state, so one parser should serve one thread at a time.
 */
package com.nokia.em.bts.coreasset.scenario.performancemanagement.parser;

import com.nokia.em.poseidon.util.file.IoUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

public class PerformanceXmlParser
{
    private static final String[] STRINGS = {
        decode( "", 123, 26, 115, 75, 118 ),
        decode( "", 123, 26, 115, 75, 118 ),
        decode( "", 123, 26, 115, 75, 118 ),
        decode( "", 123, 26, 115, 75, 118 ),
        decode( "", 123, 26, 115, 75, 118 ),
        decode( "", 123, 26, 115, 75, 118 ),
        decode( "", 123, 26, 115, 75, 118 ),
        decode( "", 123, 26, 115, 75, 118 ),
        decode( "", 123, 26, 115, 75, 118 ),
        decode( "", 123, 26, 115, 75, 118 ),
        decode( "", 123, 26, 115, 75, 118 )
    };
    /**
     * Shared across parses; its time zone is set again before every parse.
     */
    private final SimpleDateFormat dateFormat;
    private PerformanceValueListener listener;
    /**
     * Keyed by the full date string rather than by the offset, so it gains one entry per distinct
     * matching date string.
     */
    private Map<String, TimeZone> timeZoneCache;
    
    public PerformanceXmlParser( PerformanceValueListener listener )
    {
        this.dateFormat = new SimpleDateFormat( STRINGS[ 7 ] );
        this.timeZoneCache = new HashMap<String, TimeZone>();
        
        this.listener = listener;
    }

    /**
     * Reverses the XOR encoding of a string constant.
     */
    private static String decode( String encoded, int... key )
    {
        char[] chars = encoded.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            chars[ i ] = ( char ) ( chars[ i ] ^ key[ i % key.length ] );
        }
        return new String( chars ).intern();
    }

	public void parse(File file) throws Exception
    {
        parseXml( file );
    }
    
    private void parseXml( File file ) throws Exception
    {
        InputStream input = null;
        
        try
        {
            // The file is opened as a URL built from a constant prefix and its absolute path.
            input = new URL( STRINGS[ 2 ] + file.getAbsolutePath() ).openStream();
            
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // External entities are turned off so the reader does not fetch entities the document
            // refers to.
            inputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
            XMLStreamReader xmlStreamReader = inputFactory.createXMLStreamReader( input );
            
            // State carried across elements: dn keeps only the first matching element's text,
            // while endDate and modeledValue are overwritten by each later match.
            String dn = "";
            String modeledValue = "";
            String value = "";
            String parameterName = "";
            Date endDate = null;
            boolean inParameter = false;
            
            while ( xmlStreamReader.hasNext() )
            {
                switch ( xmlStreamReader.next() )
                {
                    case XMLStreamReader.START_ELEMENT:
                        if ( STRINGS[ 4 ].equals( xmlStreamReader.getLocalName() ) )
                        {
                            String endDateString = xmlStreamReader.getAttributeValue( null, STRINGS[ 3 ] );
                            
                            endDate = parseDate( endDateString );
                        }
                        else if ( STRINGS[ 6 ].equals( xmlStreamReader.getLocalName() ) && dn.length() == 0 )
                        {
                            dn = xmlStreamReader.getElementText();
                        }
                        else if ( STRINGS[ 5 ].equals( xmlStreamReader.getLocalName() ) )
                        {
                            modeledValue = xmlStreamReader.getElementText();
                        }
                        else if ( xmlStreamReader.getLocalName().startsWith( STRINGS[ 0 ] ) )
                        {
                            inParameter = true;
                        }
                        else if ( inParameter )
                        {
                            parameterName = xmlStreamReader.getLocalName();
                            // getElementText reads the text and moves to the element's end tag, so
                            // the END_ELEMENT case never sees a parameter's own end; endDate is
                            // still null if no date element came first.
                            value = xmlStreamReader.getElementText();
                            
                            listener.applyValue( endDate, dn, modeledValue, parameterName, value );
                        }
                        
                        break;
                    
                    case XMLStreamReader.END_ELEMENT:
                        
                        if ( xmlStreamReader.getLocalName().startsWith( STRINGS[ 1 ] ) )
                        {
                            inParameter = false;
                        }
                        
                        break;

                    default:
                }
            }
        }
        finally
        {
            // The stream is closed on success and failure; input is still null if opening the URL
            // threw.
            IoUtil.closeQuietly( input );
        }
    }
    
    private Date parseDate( String dateString ) throws ParseException
    {
    	TimeZone timeZone = parseTimeZone( dateString );
    	
    	if ( timeZone == null )
    	{
    		// Used when the date text carries no offset the pattern recognises.
    		timeZone = TimeZone.getTimeZone( STRINGS[ 8 ] );
    	}
    	
    	dateFormat.setTimeZone( timeZone );
    	
        Date date = dateFormat.parse( dateString );
        
        Calendar calendar = Calendar.getInstance();
        
        calendar.setLenient( true );
        calendar.setTime( date );
        
        return calendar.getTime();
    }
    
    private TimeZone parseTimeZone( String dateString )
    {
    	// Hits return early; strings without a match are not cached, so the pattern is compiled
    	// again for each one.
    	TimeZone timeZone = timeZoneCache.get( dateString );
    	
    	if ( timeZone != null )
    	{
    		return timeZone;
    	}
    	
    	Matcher matcher = Pattern.compile( STRINGS[ 10 ] ).matcher( dateString );
    	
    	if ( matcher.find() )
    	{
    		// Groups 1 and 2 are appended to a constant prefix to form the zone ID;
    		// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
    		timeZone = TimeZone.getTimeZone( STRINGS[ 9 ] + matcher.group( 1 ) + matcher.group( 2 ) );
    		
    		timeZoneCache.put( dateString, timeZone );
    		
    		return timeZone;
    	}
    	
    	return null;
    }
}
