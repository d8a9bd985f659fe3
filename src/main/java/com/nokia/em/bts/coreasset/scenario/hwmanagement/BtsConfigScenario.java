/*
 * Sends one configuration request to the BTS on a background thread and reports the outcome to a
 * status handler. start marks the instance busy and launches ConfigTask, whose doWork calls
 * execute. execute opens a scenario id on the connection, sends a ConfigMessage built from the
 * params and destination type, and waits up to 60 seconds for the reply. It maps the reply to
 * onSuccess or an onError code, then clears the busy flag and deletes the scenario.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import org.apache.log4j.Logger;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ConfigMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

public class BtsConfigScenario
	implements Scenario
{
	private Logger log = Logger.getLogger(this.getClass());

	private BtsConnection connection;

	private int scenarioId;
	/**
	 * Set by start and cleared at the end of execute, so a second start is refused only while a
	 * run is in progress.
	 */
	boolean started;

	private ConfigParams params;
	private StatusHandler callback;

	/**
	 * Read when execute builds the message; the four-argument constructor or the setter replaces
	 * this default.
	 */
	private DestinationType messageType = DestinationType.BTS;

    public BtsConfigScenario(BtsConnection connection, StatusHandler callback, ConfigParams params) 
    {
        this.connection = connection;
        this.callback = callback;
        this.params = params;
    }

    public BtsConfigScenario(BtsConnection connection, StatusHandler callback, ConfigParams params, DestinationType messageType) 
    {
        this(connection, callback, params);
        this.messageType = messageType;
    }

	/**
	 * Starts the scenario in a background task; it cannot be started again while running.
	 */
	@Override
	public void start()
	{
		if( started ) throw new IllegalStateException( STRINGS[0] );
		started = true;

		new ConfigTask().start();
	}

	@Override
	public boolean cancel()
	{
		return true;
	}

	protected Object execute()
	{
		// Returns before any scenario id is created, so there is nothing to delete on this path.
		if(CoreAssetFactory.isSnapshotMode()){
			//Snapshot mode
			log.debug( STRINGS[3] );
			started = false;
			callback.onError( 85 );
			return true;
		}

		// The same id tags the request and selects the reply that receiveFromBTS waits for.
		scenarioId = connection.createScenario();
		ConfigMessage request = new ConfigMessage( scenarioId, params, messageType);
		connection.sendToBTS( request );

		// Wait for the result
		BtsMessage confirm = connection.receiveFromBTS( scenarioId, 60000L );

		if( confirm instanceof ErrorMessage ) {
			ErrorMessage errorMessage = (ErrorMessage) confirm;

			// An ErrorMessage carries both outcomes; isSuccess decides which callback runs.
			if( errorMessage.isSuccess() ) {
				callback.onSuccess();
			}
			else {
				callback.onError( errorMessage.getErrorCode() );
			}
		}
		else if( confirm instanceof RejectMessage ) {
			callback.onError( 68 );
		}
		else if( confirm == null ) {
			log.error( STRINGS[2]  );
			callback.onError( 87 );
		}
		else {
			log.error( STRINGS[1] );
			callback.onError(28);
		}

		// Clearing the flag lets this instance be started again.
		started = false;
		connection.deleteScenario( scenarioId );

		return true;
	}

	/**
	 * Runs execute on its own named thread.
	 */
	class ConfigTask extends AsyncTask
	{
		public String getName()
		{
			return "BTS config-thread";
		}

		protected Object doWork()
		{
			return BtsConfigScenario.this.execute();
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
		String[] encoded = { "", "", "", "" };
		STRINGS = new String[encoded.length];
		for( int n = 0; n < encoded.length; n++ ) {
			char[] chars = encoded[n].toCharArray();
			for( int i = 0; i < chars.length; i++ ) {
				// The key cycles through five values by index; for example, index 7 has remainder
				// 2 and uses 44. Applying XOR twice with the same key restores the original char.
				int key = i % 5 == 0 ? 19 : i % 5 == 1 ? 42 : i % 5 == 2 ? 44 : i % 5 == 3 ? 38 : 28;
				chars[i] = (char) ( chars[i] ^ key );
			}
			STRINGS[n] = new String( chars ).intern();
		}
	}
}
