package com.nokia.em.bts.coreasset.scenario.antennamanagement.vswr.monitoring;

import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.util.List;

/**
 * VSWR monitoring with antenna control.
 * 
 *	Local variable explanation:
 *	{@link monitor} 	Asynchronous task responsible for
 *						monitoring antenna VSWR
 *
 */
public class VswrMonitoringScenario implements Scenario {
	private MonitoringTask monitor;
	
/**
 *	Message of the exception thrown when the task is already active.
 * 
 */
	private static final String errorText="";
	
/**
 * Creates task for VSWR monitoring on all antennas.
 * 
 * @param {@link connection} 		Object representing connection with BTS
 * @param {@link deviceIds} 		List of Device IDs which antennas are to be controlled
 * @param {@link reporter} 			Listener lifecycle of action
 * @param {@link mode} 				CM or EM 
 */
	public VswrMonitoringScenario(final BtsConnection connection, final List<Integer> deviceIds, 
												final StatusListener reporter, final BtsMessage.DestinationType mode) {
		
		this(connection, deviceIds, -1, reporter, mode);
	}
/**
 * Creates task for VSWR monitoring on a single antenna.
 * 
 * @param {@link connection} 		Object representing connection with BTS
 * @param {@link deviceIds} 		List of Device IDs which antennas are to be controlled
 * @param {@link antennaIndex} 		Antenna index which antenna is to be controlled, negative for all antennas
 * @param {@link reporter} 			Listener lifecycle of action
 * @param {@link mode} 				CM or EM
 */
	public VswrMonitoringScenario(final BtsConnection connection, final List<Integer> deviceIds, final int antennaIndex, 
															final StatusListener reporter, final BtsMessage.DestinationType mode) {
		monitor=new MonitoringTask(connection, deviceIds, antennaIndex, reporter, mode);
	}
	
/**
 * 
 * Starts the {@link MonitoringTask} task
 * 
 * @throws IllegalStateException if the task is already active
 * 
 */	
	
	@Override
	public void start() throws IllegalStateException{
		if (monitor.isRunning())	throw new IllegalStateException(errorText);
		monitor.start();
	}
	
	
	@Override
	public boolean cancel() {
		monitor.stop();
		return true;
	}

}
