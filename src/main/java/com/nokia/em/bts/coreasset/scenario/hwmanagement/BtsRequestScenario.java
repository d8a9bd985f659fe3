package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import org.apache.log4j.Logger;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CommandMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.poseidon.util.xml.XmlUtil;

/**
 * <B>Represents:</B>
 * Scenario sends a command built from the given parameters to the BTS and waits for the response. <br>
 * At the end calls the status handler with the result
 * <li>On success calls onSuccess().
 * <li>On failure: When the response indicates failure calls onError() with the error code
 * <p>
 */
public class BtsRequestScenario
    implements Scenario
{
    private Logger log = Logger.getLogger(this.getClass());

    private BtsConnection connection;
    private StatusHandler statusHandler;

    private int scenarioId;
    boolean started;
    StringBuffer command;

    private DestinationType messageType = DestinationType.BTS;

    /**
     * Builds the command from the given id and an optional resource id.
     */
    public BtsRequestScenario( BtsConnection connection, StatusHandler callback, int scenarioId, String resourceId )
    {
        this.connection = connection;
        this.statusHandler = callback;

        command = new StringBuffer();
        command.append( STRINGS[16] );
        command.append( scenarioId );
        command.append( STRINGS[13] );

        if( resourceId != null ) {
            command.append( STRINGS[18] );
            command.append( resourceId );
            command.append( STRINGS[17] );
        }
        else {
            command.append( STRINGS[15] );
            command.append( STRINGS[14] );
        }
    }

    /**
     * Same as above, sending with the given message type.
     */
    public BtsRequestScenario(
            BtsConnection connection, 
            StatusHandler callback,
            int scenarioId,
            String resourceId,
            DestinationType messageType
            )
    {
    	this(connection, callback, scenarioId, resourceId);
    	this.messageType = messageType;
    }

    /**
     * Builds the command from an optional resource id, which is XML-escaped.
     */
    public BtsRequestScenario(
            BtsConnection connection, 
            StatusHandler callback,
            String resourceId
            )
    {
    	this.connection = connection;
    	this.statusHandler = callback;

    	command = new StringBuffer();
        if( resourceId != null ) {
    	    command.append( STRINGS[3] );
    	    command.append( XmlUtil.escape( resourceId ) );
    	    command.append( STRINGS[2] );
        }
        else {
            command.append( STRINGS[4] );
            command.append( STRINGS[5] );
        }
    }

    /**
     * Same as above, sending with the given message type.
     */
    public BtsRequestScenario(
            BtsConnection connection, 
            StatusHandler callback,
            String resourceId,
            DestinationType messageType
            )
    {
    	this(connection, callback, resourceId);
    	this.messageType = messageType;
    }

    /**
     * Same as the id-only constructor, sending with the given message type.
     */
    public BtsRequestScenario(
            BtsConnection connection, 
            StatusHandler callback,
            int scenarioId,
            DestinationType messageType
            )
    {
    	this(connection, callback, scenarioId);
    	this.messageType = messageType;
    }

    /**
     * Builds the command from the given id only.
     */
    public BtsRequestScenario(
    		BtsConnection connection, 
            StatusHandler callback,
            int scenarioId
            )
    {
        this.connection = connection;
        this.statusHandler = callback;

        command = new StringBuffer();
        command.append( STRINGS[0] );
        command.append( scenarioId );
        command.append( STRINGS[1] );
    }

    /**
    * Starts the scenario in a background task; a scenario can be started only once.
    */
    @Override
    public void start()
    {
        if( started ) throw new IllegalStateException( STRINGS[12] );
        started = true;

        new RequestTask().start();
    }

    @Override
    public boolean cancel()
    {
        return true;
    }

    protected Object execute()
    {
        if( CoreAssetFactory.isSnapshotMode() ) {
            //Snapshot mode
            log.debug( STRINGS[8] );
            statusHandler.onError(85);
            return true;
        }

        scenarioId = connection.createScenario();
        CommandMessage request = new CommandMessage( scenarioId, command.toString(), this.messageType);
        connection.sendToBTS( request );

        // Wait for the result
        BtsMessage confirm = connection.receiveFromBTS( scenarioId, 60000L );
        connection.deleteScenario( scenarioId );

        if( confirm instanceof ErrorMessage ) {
            ErrorMessage errorMessage = (ErrorMessage) confirm;

            if( errorMessage.isSuccess() ) {
                log.debug( STRINGS[6] );
                statusHandler.onSuccess();
            }
            else {
                log.debug( STRINGS[7] );
                statusHandler.onError(  errorMessage.getErrorCode() );
            }
        }
        else if( confirm instanceof RejectMessage ) {
            log.debug( STRINGS[11] );
            statusHandler.onError(68);
        }
        else if( confirm == null ) {
            log.error( STRINGS[10]  );
            statusHandler.onError( 87 );
        }
        else {
            log.error( STRINGS[9] );
            statusHandler.onError(28);
        }

        return true;
    }

    class RequestTask extends AsyncTask
    {
        public String getName()
        {
            return "BTS request-thread";
        }

        protected Object doWork()
        {
            return BtsRequestScenario.this.execute();
        }
    }


	public DestinationType getMessageType() {
		return messageType;
	}

	public void setMessageType(DestinationType messageType) {
		this.messageType = messageType;
	}


    private static final String[] STRINGS;

    // encoded strings, decoded once when the class is loaded
    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for( int n = 0; n < encoded.length; n++ ) {
            char[] chars = encoded[n].toCharArray();
            for( int i = 0; i < chars.length; i++ ) {
                int key = i % 5 == 0 ? 52 : i % 5 == 1 ? 45 : i % 5 == 2 ? 98 : i % 5 == 3 ? 88 : 75;
                chars[i] = (char) ( chars[i] ^ key );
            }
            STRINGS[n] = new String( chars ).intern();
        }
    }
}
