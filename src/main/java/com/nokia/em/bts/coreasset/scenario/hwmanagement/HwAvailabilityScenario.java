/*
 * Runs one hardware-availability request over a BtsConnection and reports its progress and outcome
 * through a ScenarioStateHandler. start marks the scenario active and starts an ExecuteTask, whose
 * doWork calls execute. execute opens a scenario id, sends the request, waits for a first reply
 * and, on a successful ErrorMessage, calls handleStatusReply to read a ScenarioStatusMessage. The
 * fields scenarioId and active are shared between start/cancel and the running task, and a second
 * start is refused until execute has cleared active.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import com.nokia.em.bts.coreasset.message.CreateScenarioRequest2;
import com.nokia.em.bts.coreasset.message.ScenarioStatusMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BtsNotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import config.DebugFlags;

import org.apache.log4j.Logger;

public class HwAvailabilityScenario implements Scenario, BtsNotificationListener {
	
	
	private BtsConnection connection;
	private ScenarioStateHandler stateHandler;
	
	private static final String[] messages;
	/**
	 * Assigned by execute from createScenario; cancel and both receiveFromBTS calls use it to
	 * address this run.
	 */
	private int scenarioId;
	
	/**
	 * Set only by start and cleared only at the end of execute, so it spans the whole
	 * request/response exchange.
	 */
	private boolean active;

	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * 30 * 1000 = 30000, passed only to the first receiveFromBTS; the status wait in
	 * handleStatusReply passes no timeout.
	 */
	private static final int RESPONSE_TIMEOUT = 30 * 1000;
	
	public HwAvailabilityScenario(BtsConnection connection, ScenarioStateHandler stateHandler) {
		super();
		this.connection = connection;
		this.stateHandler = stateHandler;
	}


	@Override
	public void start() {
		if(this.isActive()) {
			log.debug(messages[2]);
			throw new IllegalStateException(messages[3]);
		}
		// Set before the task starts, so a second start made while the task is still running hits
		// the check above.
		setActive(true);
		
		new ExecuteTask(this).start();
	}
	
	
	@Override
	public boolean cancel() {
		// Interrupts only while a run is in progress, yet reports true in every case.
		if(active) {
			connection.interruptScenario(scenarioId);
		}
		return true;
	}


	/**
	 * Always returns false, which doWork hands back as its result; the scenario id is created
	 * before the request is built because the request carries it.
	 */
	final boolean execute() {
		boolean debug_emu = DebugFlags.DEBUG_EMULATOR;
		scenarioId = connection.createScenario();
		
		CreateScenarioRequest2 createScenarioRequest = new CreateScenarioRequest2(scenarioId);
		connection.sendToBTS(createScenarioRequest);
		
		// The handler is told the request is out before the blocking receive starts.
		stateHandler.requestSent();
		
		BtsMessage btsMessage = connection.receiveFromBTS(scenarioId,
				RESPONSE_TIMEOUT);
		
		// with the flag set, each handled case also falls through to the next check
		handling: {
			// Only a successful ErrorMessage leads on to the status wait; a failed one is reported
			// through requestFailed instead.
			if(btsMessage instanceof ErrorMessage) {
				ErrorMessage errorMessage = (ErrorMessage) btsMessage;
				if(!errorMessage.isSuccess()) {
					stateHandler.requestFailed();
					if(!debug_emu) {
						break handling;
					}
				}
				handleStatusReply();
				if(!debug_emu) {
					break handling;
				}
			}
			// A RejectMessage is reported as TIMEOUT, the same state as receiving no message.
			if(btsMessage instanceof RejectMessage) {
				stateHandler.error(ScenarioStateHandler.HandlerState.TIMEOUT);
				if(!debug_emu) {
					break handling;
				}
			}
			if(btsMessage == null) {
				log.error(messages[4]);
				stateHandler.error(ScenarioStateHandler.HandlerState.TIMEOUT);
				if(!debug_emu) {
					break handling;
				}
			}
			// Any other message type ends as UNKNOWN.
			log.error(messages[5]);
			stateHandler.error(ScenarioStateHandler.HandlerState.UNKNOWN);
		}

		// Cleared after whichever branch ran, so start may be called again; the scenario id is
		// then deleted on every path.
		active = false;

		connection.deleteScenario(scenarioId);
		return false;
	}


	private void handleStatusReply() {
		boolean debug_emu= DebugFlags.DEBUG_EMULATOR;
		
		stateHandler.waitingForStatus();
		BtsMessage btsMessage = connection.receiveFromBTS(scenarioId);
		
		// The status text is matched against each AbstractSettings constant's toString; for
		// example, text equal to AlreadyInModel.toString() yields statusReceived(AlreadyInModel).
		if(btsMessage instanceof ScenarioStatusMessage) {
			String statusString = ((ScenarioStatusMessage)btsMessage).getStatus();
			if(statusString.equals(AbstractSettings.Available.toString())) {
				stateHandler.statusReceived(AbstractSettings.Available);
				if(!debug_emu) {
					return;
				}
			}
			if(statusString.equals(AbstractSettings.AlreadyInModel.toString())) {
				stateHandler.statusReceived(AbstractSettings.AlreadyInModel);
				if(!debug_emu) {
					return;
				}
			}
			if(statusString.equals(AbstractSettings.NotAvailable.toString())) {
				stateHandler.statusReceived(AbstractSettings.NotAvailable);
				if(!debug_emu) {
					return;
				}
			} else {
				// Reached when the text matches none of the three constants.
				stateHandler.error(ScenarioStateHandler.HandlerState.UNKNOWN);
				return;
			}
		}
		
		if(btsMessage instanceof RejectMessage) {
			stateHandler.error(ScenarioStateHandler.HandlerState.TIMEOUT);
			if(!debug_emu) {
				return;
			}
		}
		if(btsMessage == null) {
			log.error(messages[0]);
			stateHandler.error(ScenarioStateHandler.HandlerState.TIMEOUT);
			if(!debug_emu) {
				return;
			}
		}
		log.error(messages[1]);
		stateHandler.error(ScenarioStateHandler.HandlerState.UNKNOWN);
	}
	
	
	private void setActive(boolean active) {
		this.active = active;
	}
	
	
	protected boolean isActive() {
		return active;
	}
	
	/**
	 * Notifications are received but ignored.
	 */
	@Override
	public void btsNotificationReceived(BtsMessage message) {
		
	}
	
	
	/**
	 * Holds an explicit owner reference and delegates all work to owner.execute.
	 */
	class ExecuteTask extends AsyncTask {
		
		HwAvailabilityScenario owner;
		ExecuteTask(HwAvailabilityScenario owner) {
			this.owner = owner;
		}
		@Override
		protected Object doWork() {
			return owner.execute();
		}
	}
	
	static {
		// Fills the six messages entries one pass at a time: step starts at -1, so the default
		// case stores index 0 and sets step 0; each case k then stores its value and moves to
		// index k+2, and case 4 stores index 5 and publishes the array as messages.
		String[] decoded = new String[6];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int step = -1;
		nextString: while (true) {
			int current = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			char[] buffer = chars;
			int mode;
			if (length == 1) {
				mode = 0;
			} else {
				mode = 1;
			}
			while (true) {
				if (mode == 0) {
					char[] work = buffer;
					int at = position;
					while (true) {
						char ch = work[at];
						int key;
						// Each char is XORed with one of five keys chosen by its position modulo
						// 5.
						switch (position % 5) {
							case 0:
								key = 108;
								break;
							case 1:
								key = 3;
								break;
							case 2:
								key = 7;
								break;
							case 3:
								key = 61;
								break;
							default:
								key = 9;
								break;
						}
						work[at] = (char) (ch ^ key);
						position++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					mode = 1;
					continue;
				}
				if (limit <= position) {
					String value = new String(buffer).intern();
					switch (current) {
						case 0:
							target[index] = value;
							target = decoded;
							index = 2;
							encoded = "";
							step = 1;
							continue nextString;
						case 1:
							target[index] = value;
							target = decoded;
							index = 3;
							encoded = "";
							step = 2;
							continue nextString;
						case 2:
							target[index] = value;
							target = decoded;
							index = 4;
							encoded = "";
							step = 3;
							continue nextString;
						case 3:
							target[index] = value;
							target = decoded;
							index = 5;
							encoded = "";
							step = 4;
							continue nextString;
						case 4:
							target[index] = value;
							messages = decoded;
							break nextString;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "";
							step = 0;
							continue nextString;
					}
				}
				mode = 0;
			}
		}
	}
}
