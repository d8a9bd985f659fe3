/*
 * Runs one BTS test scenario and reports its progress to two listeners. A constructor sets a fixed
 * scenario name from the STRINGS table and builds a description from its arguments. start() hands
 * the task to a new ScenarioRunner.Worker. runScenario() opens a scenario on the connection, sends
 * the start message and waits for the reply; once accepted, it registers the task, schedules the
 * optional delay and repeat timers, and loops over incoming messages until a final result code or
 * a null message arrives. cancel(), notifyUpdate() and the repeat timer stop the scenario by
 * sending stop or release requests, and the flags awaitingResult and resultPending decide when a
 * ControlRequest is sent and whether a result code ends the loop.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.CoreAssetMessage3;
import com.nokia.em.bts.coreasset.message.CoreAssetXmlMessage;
import com.nokia.em.bts.coreasset.message.ReleaseRequest;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.message.StopRequest;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.poseidon.util.timer.TimerService;

import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Timer;

import org.apache.log4j.Logger;

public class BtsScenarioTask implements Scenario, Updatable {
	/**
	 * Converts repeatSeconds and delaySeconds into the milliseconds TimerService takes; for
	 * example, 30 seconds becomes 30000 ms.
	 */
	private static final int MILLIS_PER_SECOND = 1000;
	public static final String TEXT_A;
	public static final String TEXT_B;
	public static final String TEXT_C;
	public static final String TEXT_D;
	public static final String TEXT_E;
	public static final String TEXT_F;
	public static final String TEXT_G;
	public static final String TEXT_H;
	public static final String TEXT_I;
	private static final String TEXT_Z;
	/**
	 * Holds 100 texts filled once by the static block; scenario names, map keys and log texts are
	 * read by index, so each index must stay matched to the code that reads it.
	 */
	private static final String[] STRINGS;
	/**
	 * Package-private so that TimeoutListener can send requests for this task.
	 */
	BtsConnection connection;
	ScenarioListener listener;
	private ScenarioListener2 callback;
	/**
	 * Test number reported to both listeners; together with scenarioName it is the key abort()
	 * looks up in the registry.
	 */
	int number;
	final String scenarioName;
	private final String description;
	/**
	 * Assigned only by runScenario from connection.createScenario(); stop, release and control
	 * requests sent before that carry its default of zero.
	 */
	int scenarioId;
	/**
	 * A positive value makes runScenario schedule timeoutListener as a repeating timer with this
	 * period; zero or less schedules nothing.
	 */
	private int repeatSeconds = 0;
	/**
	 * Created in initialize, so cancel() and the receive loop always have a non-null listener to
	 * cancel.
	 */
	ActionListener timeoutListener = null;
	private ActionListener waitTimeoutListener = null;
	/**
	 * -1 means no delay, and only a positive value schedules the wait timer; only the constructor
	 * that takes a value and a duration passes its delay to initialize.
	 */
	private int delaySeconds = -1;
	/**
	 * Set just before a ControlRequest is sent; while it is false, the receive loop ignores
	 * ResultCodeMessage.
	 */
	volatile boolean awaitingResult = false;
	/**
	 * Set by abort() so that the next XML or measurement message triggers the ControlRequest, once
	 * nothing is outstanding.
	 */
	private volatile boolean resultPending = false;
	/**
	 * When false, abort() sends the ControlRequest at once, and runScenario does not schedule the
	 * repeat timer.
	 */
	private boolean enabled = true;
	private BtsTestRegistry registry;
	private ScenarioRegistry scenarioRegistry;
	private Logger log;
	boolean started = false;
	/**
	 * One-shot Swing timer, replaced on each ControlRequest and stopped when a result code or a
	 * null message arrives.
	 */
	private volatile Timer timeoutTimer;
	/**
	 * Sent in the start message; the constructors that take a destination override this default
	 * after delegating.
	 */
	private BtsMessage.DestinationType destination = BtsMessage.DestinationType.BTS;

	/**
	 * Every task built this way has the same fixed scenario name; the code and label appear only
	 * in the description text, and no delay is set.
	 */
	public BtsScenarioTask(BtsConnection connection, ScenarioListener listener, ScenarioListener2 callback, int code, int number, String label, int repeatSeconds) {
		this.initialize(connection, listener, callback, number, repeatSeconds, -1);
		this.scenarioName = STRINGS[85];
		StringBuffer description = new StringBuffer();
		description.append(STRINGS[90] + code + STRINGS[87]);
		description.append(STRINGS[89] + number + STRINGS[84]);
		description.append(STRINGS[88] + label + STRINGS[86]);
		this.description = description.toString();
	}

	/**
	 * Delegates first because a this(...) call must come first, then replaces the default
	 * destination.
	 */
	public BtsScenarioTask(BtsConnection connection, ScenarioListener listener, ScenarioListener2 callback, int number, int value, int delaySeconds, long duration, int repeatSeconds, BtsMessage.DestinationType destination) {
		this(connection, listener, callback, number, value, delaySeconds, duration, repeatSeconds);
		this.destination = destination;
	}

	/**
	 * The only constructor that forwards delaySeconds to initialize, so only its tasks can
	 * schedule the wait timer in runScenario.
	 */
	public BtsScenarioTask(BtsConnection connection, ScenarioListener listener, ScenarioListener2 callback, int number, int value, int delaySeconds, long duration, int repeatSeconds) {
		this.initialize(connection, listener, callback, number, repeatSeconds, delaySeconds);
		this.scenarioName = STRINGS[52];
		StringBuffer description = new StringBuffer();
		description.append(STRINGS[54] + number + STRINGS[55]);
		description.append(STRINGS[51] + value + STRINGS[50]);
		description.append(STRINGS[49] + delaySeconds + STRINGS[48]);
		description.append(STRINGS[53] + duration + STRINGS[56]);
		this.description = description.toString();
	}

	/**
	 * Passes -1 for the delay, which leaves the delay line out of the description.
	 */
	public BtsScenarioTask(BtsConnection connection, ScenarioListener listener, ScenarioListener2 callback, int number, String ipAddress, int destinationPort, int repeatSeconds) {
		this(connection, listener, callback, number, ipAddress, destinationPort, repeatSeconds, -1);
	}

	public BtsScenarioTask(BtsConnection connection, ScenarioListener listener, ScenarioListener2 callback, int number, String ipAddress, int destinationPort, int repeatSeconds, BtsMessage.DestinationType destination) {
		this(connection, listener, callback, number, ipAddress, destinationPort, repeatSeconds, -1);
		this.destination = destination;
	}

	/**
	 * delaySeconds is only written into the description; initialize receives -1, so no wait timer
	 * is scheduled.
	 */
	public BtsScenarioTask(BtsConnection connection, ScenarioListener listener, ScenarioListener2 callback, int number, String ipAddress, int destinationPort, int repeatSeconds, int delaySeconds) {
		this.initialize(connection, listener, callback, number, repeatSeconds, -1);
		this.scenarioName = STRINGS[39];
		StringBuffer description = new StringBuffer();
		try {
			description.append(STRINGS[38] + number + STRINGS[42]);
			description.append(STRINGS[46] + ipAddress + STRINGS[43]);
			description.append(STRINGS[41] + destinationPort + STRINGS[37]);
			description.append(STRINGS[45] + repeatSeconds + STRINGS[44]);
			// -1 is the marker for no delay; any other value, including zero, is added to the
			// description.
			if (delaySeconds != -1) {
				description.append(STRINGS[40] + delaySeconds + STRINGS[36]);
			}
		} catch (IllegalStateException error) {
			throw error;
		}

		this.description = description.toString();
		this.registry = BtsTestRegistry.getInstance();
	}

	/**
	 * Reads every setting from the map under fixed keys; a missing integer entry fails with
	 * NullPointerException on unboxing, and a value of the wrong type fails with
	 * ClassCastException.
	 */
	public BtsScenarioTask(BtsConnection connection, Map<String, Object> map) {
		boolean debugEnabled = BtsTestRegistry.debugEnabled;
		ScenarioListener listener = (ScenarioListener) map.get(STRINGS[26]);
		ScenarioListener2 callback = (ScenarioListener2) map.get(STRINGS[16]);
		int scenarioNumber = ((Integer) map.get(STRINGS[33])).intValue();
		String ipAddress = (String) map.get(STRINGS[27]);
		int destinationPort = ((Integer) map.get(STRINGS[21])).intValue();
		int secondsCount = ((Integer) map.get(STRINGS[17])).intValue();
		int delaySeconds = ((Integer) map.get(STRINGS[18])).intValue();
		int duration = ((Integer) map.get(STRINGS[34])).intValue();
		int phase = ((Integer) map.get(STRINGS[31])).intValue();
		// The map's seconds count becomes the repeat interval, and no delay is set; the delay and
		// phase appear only in the description.
		this.initialize(connection, listener, callback, scenarioNumber, secondsCount, -1);
		this.scenarioName = STRINGS[22];
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append(STRINGS[23] + scenarioNumber + STRINGS[24]);
			buffer.append(STRINGS[15] + ipAddress + STRINGS[32]);
			buffer.append(STRINGS[35] + destinationPort + STRINGS[14]);
			buffer.append(STRINGS[13] + secondsCount + STRINGS[30]);
			buffer.append(STRINGS[25] + duration + STRINGS[12]);
			buffer.append(STRINGS[20] + phase + STRINGS[28]);
			if (delaySeconds != -1) {
				buffer.append(STRINGS[29] + delaySeconds + STRINGS[19]);
			}
		} catch (IllegalStateException error) {
			throw error;
		}

		try {
			this.description = buffer.toString();
			this.registry = BtsTestRegistry.getInstance();
			if (debugEnabled) {
				// With the debug flag set, each construction toggles the shared static flag, so
				// building two tasks restores its previous value.
				CoreAssetFactory.snapshotEnabled = !CoreAssetFactory.snapshotEnabled;
			}
		} catch (IllegalStateException error) {
			throw error;
		}

	}

	public BtsScenarioTask(BtsConnection connection, ScenarioListener listener, ScenarioListener2 callback, int number, String ipAddress, int destinationPort, int repeatSeconds, int delaySeconds, BtsMessage.DestinationType destination) {
		this(connection, listener, callback, number, ipAddress, destinationPort, repeatSeconds, delaySeconds);
		this.destination = destination;
	}

	/**
	 * The scenarioName parameter only adds a line to the description; the task's own scenarioName
	 * always comes from the table, and a null displayOrPattern throws NullPointerException at the
	 * equals call.
	 */
	public BtsScenarioTask(BtsConnection connection, ScenarioListener listener, ScenarioListener2 callback, int number, String displayOrPattern, int destinationPort, int repeatSeconds, int delaySeconds, boolean flag, int threshold, int weight, int count, int timeoutSeconds, String scenarioName) {
		this.initialize(connection, listener, callback, number, repeatSeconds, -1);
		this.scenarioName = STRINGS[64];
		StringBuffer description = new StringBuffer();
		try {
			description.append(STRINGS[68] + number + STRINGS[71]);
			description.append(STRINGS[76] + displayOrPattern + STRINGS[70]);
			description.append(STRINGS[66] + destinationPort + STRINGS[79]);
			description.append(STRINGS[60] + repeatSeconds + STRINGS[65]);
			// The six detail lines are appended only when displayOrPattern equals one fixed table
			// entry.
			if (displayOrPattern.equals(STRINGS[61])) {
				description.append(STRINGS[62] + delaySeconds + STRINGS[83]);
				description.append(STRINGS[59] + flag + STRINGS[82]);
				description.append(STRINGS[69] + threshold + STRINGS[63]);
				description.append(STRINGS[72] + weight + STRINGS[75]);
				description.append(STRINGS[78] + count + STRINGS[74]);
				description.append(STRINGS[73] + timeoutSeconds + STRINGS[67]);
			}
		} catch (IllegalStateException error) {
			throw error;
		}

		try {
			// The table entry is the receiver, so a null scenarioName does not throw; it is
			// appended as "null".
			if (!STRINGS[81].equals(scenarioName)) {
				description.append(STRINGS[80] + scenarioName + STRINGS[77]);
			}
		} catch (IllegalStateException error) {
			throw error;
		}

		this.description = description.toString();
		this.registry = BtsTestRegistry.getInstance();
	}

	/**
	 * Like the constructor it delegates to, then replaces the default destination.
	 */
	public BtsScenarioTask(BtsConnection connection, ScenarioListener listener, ScenarioListener2 callback, int number, String ipAddress, int destinationPort, int repeatSeconds, int delaySeconds, boolean flag, int threshold, int weight, int count, int timeoutSeconds, String scenarioName, BtsMessage.DestinationType destination) {
		this(connection, listener, callback, number, ipAddress, destinationPort, repeatSeconds, delaySeconds, flag, threshold, weight, count, timeoutSeconds, scenarioName);
		this.destination = destination;
	}

	/**
	 * Shared by every constructor before its final fields are set; runScenario relies on the
	 * registries, the logger and timeoutListener that it creates here.
	 */
	private void initialize(BtsConnection connection, ScenarioListener listener, ScenarioListener2 callback, int number, int repeatSeconds, int delaySeconds) {
		this.log = Logger.getLogger(this.getClass());
		this.connection = connection;
		this.listener = listener;
		this.callback = callback;
		this.repeatSeconds = repeatSeconds;
		this.number = number;
		this.delaySeconds = delaySeconds;
		this.registry = BtsTestRegistry.getInstance();
		this.scenarioRegistry = ScenarioRegistry.getInstance();
		this.timeoutListener = new TimeoutListener(this);
	}

	/**
	 * A task runs once; a second call throws IllegalStateException. started is set before the
	 * worker begins.
	 */
	@Override
	public void start() {
		try {
			if (this.started) {
				throw new IllegalStateException(STRINGS[47]);
			}
		} catch (IllegalStateException error) {
			throw error;
		}

		this.started = true;
		(new ScenarioRunner.Worker(this)).start();
	}

	/**
	 * When the registry holds an entry for this task, the request is sent with the entry's id: a
	 * ControlRequest if the task is disabled; otherwise a ReleaseRequest for two named scenarios
	 * or a StopRequest, with resultPending set. When there is no entry, a started task only logs
	 * an error, and an unstarted one reports outcome 34 to the listener. With the debug flag set,
	 * each return is skipped and the later steps also run.
	 */
	final void abort() {
		boolean debugEnabled = BtsTestRegistry.debugEnabled;
		if (this.registry.find(this.number, this.scenarioName) != null) {
			BtsTestEntry entry = this.registry.find(this.number, this.scenarioName);
			try {
				if (entry == null) {
					return;
				}
			} catch (IllegalStateException error) {
				throw error;
			}

			int scenarioId = entry.getId();
			try {
				if (!this.enabled) {
					this.sendControlRequest(scenarioId);
					return;
				}
			} catch (IllegalStateException error) {
				throw error;
			}

			// Clearing awaitingResult and setting resultPending lets the next XML or measurement
			// message in the receive loop send the ControlRequest.
			this.awaitingResult = false;
			this.resultPending = true;
			if (this.scenarioName.equals(STRINGS[94]) || this.scenarioName.equals(STRINGS[92])) {
				this.log.debug(STRINGS[95]);
				this.connection.sendToBTS(new ReleaseRequest(scenarioId));
				if (!debugEnabled) {
					return;
				}
			}

			this.log.debug(STRINGS[93]);
			this.connection.sendToBTS(new StopRequest(scenarioId));
			if (!debugEnabled) {
				return;
			}
		}

		if (this.started) {
			this.log.error(STRINGS[91] + this.number + STRINGS[97] + this.scenarioId);
			if (!debugEnabled) {
				return;
			}
		}

		this.notifyOutcome(34);
		this.log.error(STRINGS[96] + this.number + STRINGS[98] + this.scenarioId);
	}

	/**
	 * Read by abort() and by runScenario when it decides whether to schedule the repeat timer, so
	 * setting it after the scenario starts does not unschedule a running timer.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean cancel() {
		// Cancelled first so that the repeat timer does not send another stop after abort() has
		// run.
		if (this.timeoutListener != null) {
			TimerService.getInstance().cancel(this.timeoutListener);
		}

		this.abort();
		return true;
	}

	// With the registry flag set, each case continues into the next one.
	private void notifyStartFailure(int resultCode) {
		boolean debugEnabled = BtsTestRegistry.debugEnabled;
		switch (resultCode) {
			case 42:
				this.listener.notifyState(this.scenarioName, this.number, 6);
				if (!debugEnabled) {
					return;
				}
			case 58:
				this.listener.notifyState(this.scenarioName, this.number, 10);
				if (!debugEnabled) {
					return;
				}
			case 59:
				this.listener.notifyState(this.scenarioName, this.number, 11);
				if (!debugEnabled) {
					return;
				}
			case 105:
				this.listener.notifyState(this.scenarioName, this.number, 15);
				if (!debugEnabled) {
					return;
				}
			case 106:
				this.listener.notifyState(this.scenarioName, this.number, 16);
				if (!debugEnabled) {
					return;
				}
			case 107:
				this.listener.notifyState(this.scenarioName, this.number, 17);
				if (!debugEnabled) {
					return;
				}
			case 108:
				this.listener.notifyState(this.scenarioName, this.number, 18);
				if (!debugEnabled) {
					return;
				}
			case 60:
				this.listener.notifyState(this.scenarioName, this.number, 12);
				if (!debugEnabled) {
					return;
				}
			case 61:
				this.listener.notifyState(this.scenarioName, this.number, 13);
				if (!debugEnabled) {
					return;
				}
			case 62:
				this.listener.notifyState(this.scenarioName, this.number, 14);
				if (!debugEnabled) {
					return;
				}
			default:
				this.listener.notifyState(this.scenarioName, this.number, -1);
		}

	}

	// With the registry flag set, each case continues into the next one.
	private void notifyOutcome(int outcome) {
		boolean debugEnabled = BtsTestRegistry.debugEnabled;
		switch (outcome) {
			case 34:
				this.listener.notifyState(this.number, 1);
				if (!debugEnabled) {
					return;
				}
			case 39:
				this.listener.notifyState(this.number, 2);
				if (!debugEnabled) {
					return;
				}
			case 58:
				this.listener.notifyState(this.number, 10);
				if (!debugEnabled) {
					return;
				}
			case 59:
				this.listener.notifyState(this.number, 11);
				if (!debugEnabled) {
					return;
				}
			default:
				this.listener.notifyState(this.number, -1);
		}

	}

	/**
	 * Called only when delaySeconds is positive; for example, a delay of 5 is scheduled as 5000
	 * ms.
	 */
	private void scheduleWaitTimeout() {
		this.waitTimeoutListener = new TimeoutListenerWait(this);
		TimerService.getInstance().schedule(this.waitTimeoutListener, this.delaySeconds * MILLIS_PER_SECOND, 1);
	}

	/**
	 * For the first named scenario, an inactive message reports a start and an active one reports
	 * a result with -1 in place of a count; the second named scenario maps inactive to a stop and
	 * active to progress. Unless the debug flag is set, only the first match is handled.
	 */
	private void handleXml(CoreAssetXmlMessage message) {
		boolean debugEnabled = BtsTestRegistry.debugEnabled;
		boolean checkDetail = true;
		if (this.scenarioName.equals(STRINGS[57])) {
			boolean active = message.isActive();
			if (!active) {
				this.callback.notifyStart(this.number);
			}

			if (active || debugEnabled) {
				this.callback.notifyResult(this.number, -1, message.getThreshold(), message.getRatio(), message.isEnabled(), message.getStartTime(), message.getEndTime(), message.getBaseId(), message.getOffset(), message.getLimit());
			}

			checkDetail = debugEnabled;
		}

		if (checkDetail && this.scenarioName.equals(STRINGS[58])) {
			boolean active = message.isActive();
			if (!active) {
				this.callback.notifyStop(this.number);
			}

			if (active || debugEnabled) {
				this.callback.notifyProgress(this.number, message.getThreshold(), message.getWeight(), message.isFlagged(), message.getStartTime(), message.getEndTime(), message.getChannel(), message.getSlot());
			}
		}

		// The control step requested by abort() runs here, on the loop's thread, and only when no
		// ControlRequest is already waiting for its result.
		if (this.resultPending && !this.awaitingResult) {
			this.sendControlRequest(this.scenarioId);
			this.resultPending = false;
		}

	}

	/**
	 * Works like handleXml for the two measurement scenarios; an exception from a callback is
	 * logged instead of ending the receive loop.
	 */
	private void handleMeasurement(CoreAssetMessage3 message) {
		try {
			boolean checkDetail = true;
			if (this.scenarioName.equals(STRINGS[11])) {
				this.callback.notifyMeasurement(message.getLabel(), this.number, message.getScale(), message.getOffset(), message.getLength(), message.getStartTime(), message.getEndTime());
				checkDetail = BtsTestRegistry.debugEnabled;
			}

			if (checkDetail && this.scenarioName.equals(STRINGS[9])) {
				this.callback.notifyMeasurementDetail(message.getLabel(), this.number, message.getWeight(), message.getThreshold(), message.getCount(), message.getLimit(), message.getInterval(), message.getTimeout());
			}
		} catch (Exception error) {
			log.error(STRINGS[10], error);
		}

		// Runs even when a callback threw, so a stop requested by abort() is not lost.
		if (this.resultPending && !this.awaitingResult) {
			this.sendControlRequest(this.scenarioId);
			this.resultPending = false;
		}

	}

	/**
	 * The timer starts before awaitingResult is set and the request is sent, so timeoutTimer is
	 * non-null whenever the receive loop accepts a result code.
	 */
	private void sendControlRequest(int scenarioId) {
		this.startTimeoutTimer();
		this.awaitingResult = true;
		this.connection.sendToBTS(new ControlRequest(scenarioId, this.scenarioName));
		this.log.debug(STRINGS[99]);
	}

	/**
	 * Stopping the previous timer keeps at most one pending; each new timer fires once after
	 * 200000 ms (200 s) on the Swing event thread.
	 */
	private void startTimeoutTimer() {
		if (this.timeoutTimer != null) {
			this.timeoutTimer.stop();
		}
		this.timeoutTimer = new Timer(200000, null);
		this.timeoutTimer.addActionListener(new TimeoutListenerTimer(this));
		this.timeoutTimer.setRepeats(false);
		this.timeoutTimer.start();
	}

	/**
	 * Returns true when the scenario ends normally or snapshot mode skips it, and false when the
	 * start is refused or the reply is unexpected.
	 */
	protected Object runScenario() {
		boolean debugEnabled = BtsTestRegistry.debugEnabled;

		try {
			// In snapshot mode the connection is never used: the task reports state 85 and returns
			// true.
			if (CoreAssetFactory.isSnapshotMode()) {
				this.log.debug(STRINGS[5]);
				this.listener.notifyState(this.scenarioName, this.number, 85);
				return true;
			}
		} catch (IllegalStateException error) {
			throw error;
		}

		this.scenarioId = this.connection.createScenario();
		this.connection.sendToBTS(new ScenarioStartMessage3(this.scenarioId, this.scenarioName, this.description, this.destination));
		// Waits up to 200000 ms for the reply to the start message.
		BtsMessage answer = this.connection.receiveFromBTS(this.scenarioId, 200000L);
		if (answer instanceof ScenarioResultMessage) {
			ScenarioResultMessage resultMessage = (ScenarioResultMessage) answer;
			try {
				// 34 is the only accepted start code; any other code is mapped to a listener state
				// by notifyStartFailure.
				if (resultMessage.getResultCode() != 34) {
					this.notifyStartFailure(resultMessage.getResultCode());
					return false;
				}
			} catch (IllegalStateException error) {
				throw error;
			}

			// Registration comes before the receive loop so that setStatus below and abort() can
			// find the scenario.
			this.scenarioRegistry.register(this, this.scenarioId);
			BtsTestEntry entry = new BtsTestEntry(this.scenarioName, this.scenarioId, true, this.number);
			try {
				this.registry.add(entry);
				this.listener.notifyState(this.scenarioName, this.number, 1);
				if (this.delaySeconds > 0) {
					this.scheduleWaitTimeout();
				}
			} catch (IllegalStateException error) {
				throw error;
			}

			// The interval is logged when no repeating timer is used.
			boolean logInterval = this.repeatSeconds <= 0;
			if (!logInterval && this.enabled) {
				// Starts now and repeats every repeatSeconds * 1000 ms; for example, a period of
				// 30 gives 30000 ms between stop requests from timeoutListener.
				TimerService.getInstance().schedule(System.currentTimeMillis(), this.timeoutListener, this.repeatSeconds * MILLIS_PER_SECOND, false, 0, true);
				logInterval = debugEnabled;
			}

			if (logInterval) {
				this.log.debug(STRINGS[7] + this.number + STRINGS[6] + this.repeatSeconds);
			}

			// Each pass blocks for the next message of this scenario; only a final result code or
			// a null message leaves the loop.
			while (true) {
				BtsMessage msg = this.connection.receiveFromBTS(this.scenarioId);
				// Result codes count only while a ControlRequest is outstanding; at other times
				// they fall through to the later checks.
				if (msg instanceof ResultCodeMessage && this.awaitingResult) {
					this.log.debug(STRINGS[0]);
					ResultCodeMessage r = (ResultCodeMessage) msg;
					try {
						if (this.timeoutListener != null) {
							TimerService.getInstance().cancel(this.timeoutListener);
						}
					} catch (IllegalStateException error) {
						throw error;
					}

					this.timeoutTimer.stop();
					this.notifyOutcome(r.getStatusCode());
					this.scenarioRegistry.setStatus(this.scenarioId, r.getStatusCode());
					// 34 and 39 are final: the entry is removed and the run succeeds. Any other
					// code puts the entry back and clears awaitingResult, so the loop waits for
					// the next ControlRequest.
					if (r.getStatusCode() == 34 || r.getStatusCode() == 39) {
						this.log.debug(STRINGS[8] + this.number + STRINGS[3] + this.scenarioId);
						this.registry.remove(this.scenarioId);
						return true;
					}

					this.log.debug(STRINGS[1] + this.number + STRINGS[2] + this.scenarioId);
					this.registry.add(entry);
					this.awaitingResult = false;
					if (!debugEnabled) {
						continue;
					}
				}

				if (msg instanceof CoreAssetXmlMessage) {
					this.handleXml((CoreAssetXmlMessage) msg);
					if (!debugEnabled) {
						continue;
					}
				}

				if (msg instanceof CoreAssetMessage3) {
					this.handleMeasurement((CoreAssetMessage3) msg);
					if (!debugEnabled) {
						continue;
					}
				}

				// A null message ends the run: both timers are stopped, the entry is removed, and
				// state 1 is reported as if the run had finished normally.
				if (msg == null) {
					try {
						if (this.timeoutListener != null) {
							TimerService.getInstance().cancel(this.timeoutListener);
						}
					} catch (IllegalStateException error) {
						throw error;
					}

					if (this.timeoutTimer != null) {
						this.timeoutTimer.stop();
					}
					this.registry.remove(this.scenarioId);
					this.listener.notifyState(this.number, 1);
					return true;
				}
			}
		}

		// A rejected start reports state 68; without the debug flag it returns at once.
		if (answer instanceof RejectMessage) {
			this.listener.notifyState(this.scenarioName, this.number, 68);
			if (!debugEnabled) {
				return false;
			}
		}

		// Reached for any other reply, including null, and in debug mode after a reject.
		this.log.error(STRINGS[4]);
		this.listener.notifyState(this.scenarioName, this.number, 28);
		return false;
	}

	public BtsMessage.DestinationType getDestination() {
		return this.destination;
	}

	public void setDestination(BtsMessage.DestinationType destination) {
		this.destination = destination;
	}

	/**
	 * A registry update ends the scenario exactly as cancel() does.
	 */
	@Override
	public void notifyUpdate() {
		this.cancel();
	}

	// Strings are stored XOR-encoded with a five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 56;
					break;
				case 2:
					key = 21;
					break;
				case 3:
					key = 8;
					break;
				default:
					key = 108;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	static {
		// Runs once when the class loads; every constructor and method indexes STRINGS, so all 100
		// entries exist before any task is built.
		TEXT_B = decode("");
		TEXT_Z = decode("");
		TEXT_H = decode("");
		TEXT_I = decode("");
		TEXT_D = decode("");
		TEXT_C = decode("");
		TEXT_A = decode("");
		TEXT_F = decode("");
		TEXT_G = decode("");
		TEXT_E = decode("");
		String[] strings = new String[100];
		for (int index = 0; index < strings.length; index++) {
			strings[index] = decode("");
		}
		STRINGS = strings;
	}
}
