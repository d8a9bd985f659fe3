package com.nokia.em.bts.coreasset.scenario.antennamanagement.vswr.monitoring;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.AntennaAckMessage;
import com.nokia.em.bts.coreasset.message.StartScenarioMessage2;
import com.nokia.em.bts.coreasset.message.StatusMessage;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Monitoring of antenna VSWR task.
 * 
 * Instance of this class represent asynchronous task sending message to Core RP responsible
 * for start antenna VSWR monitoring on all antennas or particular one and
 * receiving async messages from Core RP until the monitoring is stopped.
 * Stopping the scenario is released by stop() method 
 * 
 *
 *	Local variable explanation:
 *	{@link logger}						Object responsible for logging
 *	{@link deviceIds}					Devices IDs
 *	{@link scenarioId}					Scenario ID
 *	{@link antennaIndex}				Antenna index, negative for all antennas
 *	{@link connection}					object representing connection to BTS 
 *	{@link reporter}					object which forwards signal to UI
 *	{@link monitor}						Timer
 *	{@link running}					Active status of scenario
 *	{@link mode}						CM or EM direction tracker
 */

class MonitoringTask extends AsyncTask{
	
	private Logger logger;
	private List<Integer> deviceIds;
	private int scenarioId;
	private int antennaIndex;
	private BtsConnection connection;
	private StatusListener reporter;
	private ProgressMonitor monitor;
	private boolean running;
	private BtsMessage.DestinationType mode;
	
/**
 *	Constants responsible for logger texts.
 */
	private static final String[] messages = new String[] {
			/*1*/	"",
			/*2*/	"",
			/*3*/	"",
			/*4*/	"",
			/*5*/	"",
			/*6*/	"",
			/*7*/	"",
			/*8*/	"",
			/*9*/	""
			};
	
	/**
	 * Creates task for VSWR monitoring..
	 * 
	 * @param {@link connection} 		Object representing connection with BTS
	 * @param {@link deviceIds} 		List of Device IDs which antennas are to be controlled
	 * @param {@link antennaIndex} 		Antenna index which antenna is to be controlled
	 * @param {@link reporter} 			Listener lifecycle of action
	 * @param {@link mode} 				CM or EM 
	 */
	protected MonitoringTask(final BtsConnection connection, final List<Integer> deviceIds, final int antennaIndex, 
												final StatusListener reporter, final BtsMessage.DestinationType mode) {
		this.logger=Logger.getLogger(this.getClass());
		this.connection=connection;
		this.deviceIds=deviceIds;
		this.antennaIndex = antennaIndex;
		this.reporter=reporter;
		this.mode = mode;
		monitor=new ProgressMonitor(new TimeoutListener());
	}
	
	/**
	 * Creates and perform task for VSWR monitoring. Sends message to Core RP which starts VSWR value 
	 * monitoring, receives async messages from Core responsible for confirmation of command execution or
	 * status messages with measured values, until the monitoring is stopped or no reply arrives.
	 * 
	 * @return True if action was successful
	 * @throws Exception
	 * 
	 */
		protected Object doWork() throws Exception {
			
			if(rejectInSnapshotMode()) return false;
			
			setRunning(true);
			
			createScenario();
			
			if(!sendStartAndAwaitReply()) return false;
			
			monitorLoop();
			
			return true;
		}
		
		@Override
		protected void cleanup() {
			setRunning(false);
			connection.deleteScenario(scenarioId);
		}
		
		
		
/*
 * 	Starts the timeout for the reply, then stops the scenario by sending
 * 	'start scenario' with flag set to false.
 */
		public void stop() {
			if(!isRunning()) return;
			StartScenarioMessage2 message = new StartScenarioMessage2(scenarioId ,deviceIds, false, mode);
			monitor.startTimeout();
			connection.sendToBTS(message);
		}
		
		
		
		
		private synchronized void setRunning(final boolean running) {
			this.running = running;
		}
		
		public synchronized boolean isRunning() {
			return running;
		}
		
		private boolean rejectInSnapshotMode() {
			if (CoreAssetFactory.isSnapshotMode()) {
			    reporter.onStartFailed(85);
				return true;
			}
			return false;
		}
		private void createScenario() {
			scenarioId = connection.createScenario();
		}
/**
 * Creates start message to Core RP  
 * and await confirmation for it.
 * 
 * @return True if the start was confirmed
 */
		private boolean sendStartAndAwaitReply() {
			
			StartScenarioMessage2 message;
			if(antennaIndex >= 0)
				message = new StartScenarioMessage2(scenarioId ,deviceIds, true, antennaIndex, mode);
			else
				message = new StartScenarioMessage2(scenarioId ,deviceIds, true, mode);
			
			connection.sendToBTS(message);
			
			BtsMessage reply = connection.receiveFromBTS(scenarioId, 60000L);
			
			if (reply instanceof AntennaAckMessage) {
				if (!((AntennaAckMessage)reply).isSuccessful()) {
					logger.error(messages[2]);
					reporter.onStartFailed(40);
					return false;
				}
			}
				else {
					if (reply instanceof ErrorMessage) {
						ErrorMessage error = (ErrorMessage) reply;
						if (!error.isSuccess()) {
							logger.error(messages[0] + error.getErrorCode());
							reporter.onStartFailed(error.getErrorCode());
							return false;
						}
					}
						else
							if (reply instanceof RejectMessage) {
								logger.error(messages[1]);
								reporter.onStartFailed(68);
								return false;
								}
							else {
								logger.error(messages[3]);
								reporter.onStartFailed(28);
								return false;
						}
				}
			reporter.onStarted();			
			return true;

		}
		
/**
 * Loop which awaits {@link StatusMessage} from Core RP and passes their values 
 * to reporter forwarding it to GUI. Listen to these status messages until
 * the stop request is confirmed or no reply arrives.
 * 
 */
 		private void monitorLoop() {

 			while (true)
				{
				BtsMessage reply = connection.receiveFromBTS(scenarioId);
	 			
				if (reply instanceof StatusMessage) {
					StatusMessage statusMessage = (StatusMessage)reply;
					reporter.onStatus(statusMessage.getValue());
					continue;
				}
					
				if (reply instanceof ErrorMessage) {
	 				if (!monitor.isTimeoutRunning()) {
	 					logger.warn(messages[6]);
	 					continue;
	 				}
	 				monitor.stopTimeout();

	 				/*Error message answers the stop request*/
	 				ErrorMessage error = (ErrorMessage)reply;
	 				if (!error.isSuccess()) {
	 					logger.error(messages[5] + error.getErrorCode());
	 					reporter.onStopFailed(error.getErrorCode());
	 					continue;
	 				}
	 				logger.debug(messages[4]);
					reporter.onStopped();
					break;
	 			}
	 			
				if (reply == null)
					{
	 				logger.error(messages[7]);
	 				reporter.onNoResponse();
	 				break;
	 			}
				logger.warn(reply.toString() + messages[8]);
				}
 		}
	
		protected void reportProgress(int progress) {
			monitor.setProgress(progress);
		}
		
/**
 * Timeout listener which reports a failed stop 
 * when no reply arrives in time.
 * 
 */
		private class TimeoutListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent event) {
				reporter.onStopFailed(68);
				monitor.stopTimeout();
			}
		}	
}
