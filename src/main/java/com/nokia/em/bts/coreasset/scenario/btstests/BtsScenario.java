/*
 * Builds a parameter text for a test scenario and then drives the scenario's run over a base
 * station connection, reacting to the messages handed to dispatch. Every constructor calls
 * initialize and then assembles `parameters` from its own arguments through formatVector. The
 * overloads that take a destination type delegate first and then set `target`. start marks the
 * scenario running and hands it to a ScenarioRunner.Worker, and dispatch routes each incoming
 * message by class to a handler that reports to the ScenarioListener. finish, cancel and
 * waitForResult share `running`, `signalled` and `completed`, and `lock` lets finish wake a thread
 * blocked in waitForResult.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.StopScenarioMessage2;
import com.nokia.em.bts.coreasset.message.ScenarioCreateMessage;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioCompleteMessage;
import com.nokia.em.bts.coreasset.message.ScenarioProgressMessage;
import com.nokia.em.bts.coreasset.message.AssetTransferMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.poseidon.util.timer.TimerService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BtsScenario implements Scenario
{
	
	BtsConnection connection;
	ScenarioListener callback;
	BtsTestRegistry registry;
	int scenarioId;
	/**
	 * Set by start and cleared by cancel, waitForResult, finish and handleFileRequest;
	 * handleCompletion reads it to choose between finishing and starting another round.
	 */
	boolean running;
	/**
	 * Text assembled by each constructor from its own arguments, using formatVector for list
	 * arguments.
	 */
	String parameters;
	
	private String scenarioName;
	private int number;

	int timeoutMillis;
	String identifier;
	Logger log;
	/**
	 * Monitor that finish and waitForResult synchronize on; it is created anew in initialize, so
	 * it belongs to this instance only.
	 */
	Object lock;
	
	/**
	 * Replaced in initialize by a listener that sends a stop message; handleProgress (at full
	 * progress) and handleCompletion cancel it on the TimerService.
	 */
	ActionListener timeoutListener = null; 

	/**
	 * Written only by handleStateChange, true only after status code 34, and returned by
	 * waitForResult.
	 */
	private boolean completed = false;
	/**
	 * Set by finish and never cleared, so once finish has run, every later waitForResult call
	 * skips the wait.
	 */
	boolean signalled = false;

	/**
	 * Progress values above this are neither forwarded nor acted on by handleProgress.
	 */
	private static final int MAX_PROGRESS = 100;
	
	private ActionListener waitTimeoutListener;

	/**
	 * Destination for the stop, control and create messages; it stays BTS unless a
	 * destination-type constructor or setTarget changes it.
	 */
	BtsMessage.DestinationType target = BtsMessage.DestinationType.BTS;

	/**
	 * Text constants reached by fixed index throughout the class, so entries must keep their
	 * positions.
	 */
	private static final String[] STRINGS;

	// Text constants are stored XOR-encoded and decoded once at class load.
	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", ""
		};
		STRINGS = new String[encoded.length];
		// Each entry is decoded independently, so the output array has the same length and order
		// as the encoded one.
		for (int index = 0; index < encoded.length; index++) {
			STRINGS[index] = decode(encoded[index]);
		}
	}

	/**
	 * Each character is XORed with one of five keys chosen by its position modulo 5; for example,
	 * position 7 gives 7 % 5 = 2, so key 58. Because XOR undoes itself, decoding a result again
	 * restores the input.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 7;
				break;
			case 1:
				key = 117;
				break;
			case 2:
				key = 58;
				break;
			case 3:
				key = 24;
				break;
			default:
				key = 18;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning makes equal decoded texts share one canonical instance.
		return new String(chars).intern();
	}
	
	 /**
	  * Parameter text holds the scenario id, offset, five formatted lists and the antenna flag;
	  * the scenario id argument is only written into this text here.
	  */
	 public BtsScenario(BtsConnection connection, ScenarioListener listener, int scenarioId, float offset, 
				Vector lcrList, Vector antennaPowerList, Vector antennaGainList,
				Vector hoParametersList, Vector buildSumList,
				boolean antennaTest, String description, int number, int timeout)
	 {

			log = Logger.getLogger(this.getClass());
			
			// Unlike the other constructors, this one takes the identifier from the constant table
			// rather than from an argument.
			initialize(connection, listener, description, number, timeout, STRINGS[29]);
			StringBuffer buff = new StringBuffer();
			
			// append the parameters...

			buff.append(STRINGS[30] + scenarioId + STRINGS[26]);
			buff.append(STRINGS[21] + offset + STRINGS[16]);
			// formatVector calls isEmpty on its argument, so every list passed here must be
			// non-null or a NullPointerException is thrown.
			buff.append(formatVector(lcrList, STRINGS[24], STRINGS[18]));
			buff.append(formatVector(antennaPowerList, STRINGS[27], STRINGS[23]));
			buff.append(formatVector(antennaGainList, STRINGS[31], STRINGS[28]));
			buff.append(formatVector(hoParametersList, STRINGS[25], STRINGS[22]));
			buff.append(formatVector(buildSumList, STRINGS[17], STRINGS[20]));
			buff.append(STRINGS[15] + antennaTest + STRINGS[19]);
			this.parameters = buff.toString();
	 }

	 public BtsScenario(BtsConnection connection, ScenarioListener listener, int scenarioId, float offset, 
			 Vector lcrList, Vector antennaPowerList, Vector antennaGainList,
			 Vector hoParametersList, Vector buildSumList, boolean antennaTest, 
			 String description, int number, int timeout, BtsMessage.DestinationType destinationType) {
		 this(connection, listener, scenarioId, offset, lcrList, antennaPowerList, antennaGainList, 
				 hoParametersList, buildSumList, antennaTest, description, number, timeout);
		 // The delegated constructor leaves target at its BTS default, so this assignment is what
		 // applies the requested destination.
		 this.target = destinationType;
	 }
	 
   
    /**
     * Channel-list variant; it takes the identifier from the caller and puts a single formatted
     * list between the offset and the antenna flag.
     */
    public BtsScenario(BtsConnection connection, ScenarioListener listener, int scenarioId, float offset, 
			 	Vector channelList, boolean antennaTest, 
			 	String description, int number, int timeout, String identifier)
    {
    	
     	log = Logger.getLogger(this.getClass());
 		
		initialize(connection, listener, description, number, timeout, identifier);
		StringBuffer buff = new StringBuffer();
		
		// append the parameters...

		buff.append(STRINGS[51] + scenarioId + STRINGS[48]);
		buff.append(STRINGS[45] + offset + STRINGS[47]);
		buff.append(formatVector(channelList, STRINGS[46], STRINGS[50]));
		buff.append(STRINGS[44] + antennaTest + STRINGS[49]);
		this.parameters = buff.toString();
    	 
     }

    public BtsScenario(BtsConnection connection, ScenarioListener listener, int scenarioId, float offset, 
			 Vector channelList, boolean antennaTest, 
			 String description, int number, int timeout, String identifier, BtsMessage.DestinationType destinationType) {
		 this(connection, listener, scenarioId, offset, channelList, antennaTest, description, number, timeout, identifier);
		 this.target = destinationType;
	 }

    /**
     * Same as the channel-list variant but without an offset in the parameter text.
     */
    public BtsScenario(BtsConnection connection, ScenarioListener listener, int scenarioId, 
			 	Vector channelList, boolean antennaTest, 
			 	String description, int number, int timeout, String identifier)
    {
    	
     	log = Logger.getLogger(this.getClass());
 		
		initialize(connection, listener, description, number, timeout, identifier);
		StringBuffer buff = new StringBuffer();
		
		// append the parameters...

		buff.append(STRINGS[42] + scenarioId + STRINGS[41]);
		buff.append(formatVector(channelList, STRINGS[40], STRINGS[38]));
		buff.append(STRINGS[43] + antennaTest + STRINGS[39]);
		this.parameters = buff.toString();
    	 
     }

    public BtsScenario(BtsConnection connection, ScenarioListener listener, int scenarioId, 
			 Vector channelList, boolean antennaTest, 
			 String description, int number, int timeout, String identifier, BtsMessage.DestinationType destinationType) {
		 this(connection, listener, scenarioId, channelList, antennaTest, description, number, timeout, identifier);
		 this.target = destinationType;
	 }
    
	 /**
	  * Smallest channel-list variant: parameters carry only the scenario id and the formatted
	  * channel list.
	  */
	 public BtsScenario(BtsConnection connection, ScenarioListener listener, int scenarioId, 
			 	Vector channelList, 
			 	String description, int number, int timeout, String identifier)
  {
		 
  	log = Logger.getLogger(this.getClass());
		
	initialize(connection, listener, description, number, timeout, identifier);
	StringBuffer buff = new StringBuffer();
	
	// append the parameters...

	buff.append(STRINGS[0] + scenarioId + STRINGS[2]);
	buff.append(formatVector(channelList, STRINGS[1], STRINGS[3]));
	this.parameters = buff.toString();
	 	 
 } 
  
public BtsScenario(BtsConnection connection, ScenarioListener listener, int scenarioId, 
			 Vector channelList, 
			 String description, int number, int timeout, String identifier, BtsMessage.DestinationType destinationType) {
		 this(connection, listener, scenarioId, channelList, description, number, timeout, identifier);
		 this.target = destinationType;
	 }
  
    
  	/**
  	 * Constructs a scenario
  	 */ 
	public BtsScenario(BtsConnection connection, ScenarioListener callback,
				Vector steps, int scenarioId, String description, int number, int timeout, String identifier)
	{

		log = Logger.getLogger(this.getClass());
		
		initialize(connection, callback, description, number, timeout, identifier);
		
		StringBuffer buff = new StringBuffer();
		buff.append(STRINGS[11] + scenarioId + STRINGS[9]);
		buff.append(formatVector(steps, STRINGS[13], STRINGS[10]));
		// The timeout is stored in timeoutMillis by initialize and also written into the parameter
		// text here.
		buff.append(STRINGS[14] + timeout + STRINGS[12]);
		this.parameters = buff.toString();
	}

	
	 public BtsScenario(BtsConnection connection, ScenarioListener listener, Vector steps,
			 int scenarioId, 
			 String description, int number, int timeout, String identifier, BtsMessage.DestinationType destinationType) {
		 this(connection, listener, steps, scenarioId, description, number, timeout, identifier);
		 this.target = destinationType;
	 }
	
	/**
	 * Common initialization along all constructors
	 */
	private void initialize(BtsConnection connection, ScenarioListener callback,
			String description, int number, int timeout, String identifier) {
		this.connection = connection;
		this.callback = callback;
		this.scenarioName = description;
		this.number = number;
     	this.timeoutMillis = timeout;
     	registry = BtsTestRegistry.getInstance();
     	this.identifier = identifier;
     	this.lock = new Object();
     	waitTimeoutListener = new WaitTimeoutListener(this);
     	// Fired by the TimerService; it sends a stop request for this scenario rather than
     	// finishing it locally.
     	timeoutListener = new ActionListener() {
     		@Override
     		public void actionPerformed(ActionEvent e) {
     			sendAbort();
     		}
     	};
	} 
	
	/**
	 * Formats the elements of a vector as text; an empty vector gives an empty result.
	 */ 
	private String formatVector(Vector vec, String parentTag, String tag)
	{
		StringBuffer buff = new StringBuffer();
		
		if(!vec.isEmpty()) {
			if(((String) vec.firstElement()).equalsIgnoreCase(STRINGS[6])) {
				buff.append("" + parentTag + STRINGS[8] + parentTag + "");
			} else {
				buff.append("" + parentTag + "");
				for(Enumeration en = vec.elements(); en.hasMoreElements();)
		    	{
					buff.append("" + tag + "" + en.nextElement() + STRINGS[5] + tag + "");
		    	}
				buff.append(STRINGS[7] + parentTag + "");
			}
		}
		
		return buff.toString();
	}
   
   /**
    * Starts the test.
    * The actual work is done in <code>ScenarioRunner</code>.
    */
   @Override
   public void start()
   {
	   // Start is refused only while running is true; after finish, cancel or waitForResult clear
	   // the flag, start is accepted again.
	   if(running) throw new IllegalStateException(STRINGS[32]);
	   running = true;
	   // The scenario object is handed to the worker, and start returns without waiting for it.
	   new ScenarioRunner.Worker(this).start();
   }   
    
    /**
     * Examines and acts on a received test message.
     */
    void dispatch(BtsMessage message) {
    	
    	// A null message is treated as a failed run: the error is logged and finish releases any
    	// waiter.
    	if(message == null) {
 		   log.error(STRINGS[35]);
 		   finish();
 		   return;
    	}
    	
		 if(message instanceof ScenarioProgressMessage) {
			 handleProgress(message);
		 } else if(message instanceof ScenarioCompleteMessage) {
			 handleCompletion(message);
		 } else if(message instanceof ResultCodeMessage) {
			 handleStateChange(message);
		 } else if(message instanceof AssetTransferMessage) {
			 handleFileRequest(message);
		 } else {
			 // An unrecognised message class is logged and reported as status 28, without
			 // finishing the scenario.
			 log.error(STRINGS[33] + message.getClass() + STRINGS[34]);
			 callback.reportStatus(28);
		 }
    }

    /**
     * Handles progress message.
     */
	private void handleProgress(BtsMessage message) {
		
		ScenarioProgressMessage progress = (ScenarioProgressMessage) message;
		 
		 // For example, 40 is forwarded, 100 is forwarded and also cancels the abort timer, and
		 // 120 is ignored.
		 if (progress.getProgress() < MAX_PROGRESS) {
			 callback.updateProgress(progress.getProgress());
		 } else if (progress.getProgress() == MAX_PROGRESS) {
			 callback.updateProgress(progress.getProgress());
			 
			 TimerService.getInstance().cancel(this.timeoutListener);
		 }
	}

	/**
	 * Handles test completion message.
	 */
	private void handleCompletion(BtsMessage message) {

	 	TimerService.getInstance().cancel(this.timeoutListener);
	 	// Removal from the registry happens before the result is delivered, in both the finish
	 	// case and the restart case.
	 	registry.remove(scenarioId);
		 
    	ScenarioCompleteMessage cm = (ScenarioCompleteMessage)message;
    	callback.resultReceived(cm.getResult());
    	// While still running, the scenario is created again on the base station, so it repeats
    	// until cancel or waitForResult clears running.
    	if(!running) {
    		finish();
		} else {
    		connection.sendToBTS(new ScenarioCreateMessage(scenarioId, scenarioName, number, this.target));
    	}
	}

	/**
	 * Handles an asset transfer message.
	 */
	private void handleFileRequest(BtsMessage message) {
		
		// File requests are accepted only while running; otherwise this throws before running is
		// cleared or finish is called.
		if(!running) {
			throw new IllegalStateException(STRINGS[56]);
		}
		
		AssetTransferMessage atm = (AssetTransferMessage)message;
		
		// The scenario is deleted on the connection before the transfer type is examined, for
		// every transfer type.
		connection.deleteScenario(scenarioId);
		
		if(atm.getTransferType() == 34) {
			
			File resultFile = null;
		    
			try {
    			FileTransferRequest ftr = atm.getTransferInfo();
    			
    			// Falls back to a request built for this scenario when the message has none, or
    			// when its file name or path equals the listed constants.
    			if(ftr == null || ftr.getFileName().equals(STRINGS[54]) || ftr.getPath().equals(STRINGS[55])) {
	    			// no usable request in the message: build one for this scenario
	    			FileTransferRequest fileRequest = ScenarioFiles.createTransferRequest();
	    			fileRequest.setPath(scenarioName);
	    			
	    			FileTransfer scenarioFileTransfer = connection.getFileTransferFactory().createTransfer();
	    			scenarioFileTransfer.setRequest(fileRequest);
	    			resultFile = scenarioFileTransfer.start(new FileTransferCallback());
    			} else {
    				
	    			FileTransfer scenarioFileTransfer = connection.getFileTransferFactory().createTransfer();
	    			scenarioFileTransfer.setRequest(ftr);
	    			resultFile = scenarioFileTransfer.start(new FileTransferCallback());
	    			
	    			// Only the branch using the message's own request also sends a file request
	    			// naming that file.
	    			connection.sendToBTS(new FileRequestMessage(
	    					scenarioId, new String[] { ftr.getFileName() }));
    			}
    			
			} catch (Exception e)
			{
				// Any transfer failure is only logged; resultFile stays null and is reported below
				// as status 7.
				log.error(STRINGS[53], e);
			}
			
			if(resultFile != null) {
				callback.resultReceived(resultFile);
			}
			else
			{
				log.error(STRINGS[52]);
				callback.reportStatus(7);
	    	}
		}
		else
		{
			// Transfer types other than 34 end the run with a status: 41 gives 5, 42 gives 8, and
			// anything else gives -1.
			switch(atm.getTransferType()) {
			case 41:
				callback.reportStatus(5);
				break;
			case 42:
				callback.reportStatus(8);
		    	break;
			default: callback.reportStatus(-1);
		    	break;
			}
		}
		// Every path that gets past the running check ends the scenario here, whatever the
		// transfer outcome.
		running = false;
		finish();
	}
	
	

	/**
	 * Handles state change message.
	 */
	private void handleStateChange(BtsMessage message) {

		ResultCodeMessage rcm = (ResultCodeMessage)message;
    	int code = rcm.getStatusCode();
    	// Only code 34 marks the run completed; any later code resets it, so waitForResult sees
    	// the most recent state.
    	if(code == 34) {
    	   callback.stateChanged(1);
    	   completed = true;
    	} else if(code == 39) {
    	   callback.stateChanged(2);
    	   completed = false;
    	} else if(code == 40) {
     	   callback.stateChanged(3);
     	   completed = false;
    	}  else {
    	   callback.stateChanged(-1);
    	   completed = false;
    	}
	}

	/**
     * Sends a stop request for this scenario.
     */
    final void sendAbort()
    {
    	connection.sendToBTS(new StopScenarioMessage2(scenarioId, target));
    }
    
    /**
     * Called when the job gets done, abnormally or otherwise.
     */
    final void finish()
    {
 		synchronized(lock)
 		{
 			running = false;
 			signalled = true;
 			lock.notify();
 		}
    	log.debug(STRINGS[4]);
    	connection.interruptScenario(scenarioId);
    }
    
	@Override
	public boolean cancel() {
		
		this.running = false;
		
		if(connection != null) {
			connection.sendToBTS(new ControlRequest(scenarioId, this.identifier, this.target));
		}
		return true;
	 }
	
    /**
     * Clears running and sends a control request; it waits on the lock only if finish has not
     * already signalled, after scheduling waitTimeoutListener with the given delay. An interrupt
     * is logged and the method carries on. Without a connection, it returns completed at once
     * without sending or waiting.
     */
    public boolean waitForResult(long timeoutInMillis) {
  	  
 	 this.running = false;
 	 
 	 if(connection != null) {
 	
 		connection.sendToBTS(new ControlRequest(scenarioId, this.identifier, this.target));
 		
 		synchronized(lock) {
 			try {
 				if(!signalled) {
 		 	        log.debug(STRINGS[37]);
 		 	       TimerService.getInstance().schedule(waitTimeoutListener, timeoutInMillis, 1);
 		 	       lock.wait();
 				} 
 			}
 			catch (InterruptedException e) {
 				log.error(e);
 			}
 		}
 		
 		log.debug(STRINGS[36]);
 		connection.interruptScenario(scenarioId);
 	}
 	// Reflects the last ResultCodeMessage, not whether the wait ended through finish or through
 	// the timer.
 	return completed;
   }

	public BtsMessage.DestinationType getTarget() {
		return target;
	}
	
	/**
	 * Affects only messages sent after this call.
	 */
	public void setTarget(BtsMessage.DestinationType destinationType) {
		target = destinationType;
	 }   
}
