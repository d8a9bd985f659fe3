/*
 * Drives a base-station test through an initialization phase and a reset phase, and saves or
 * restores its results as part of a snapshot. start runs runInitialization on a background task.
 * That method calls sendTestLevelString, requestScenarioId, sendTestLevel, waitForResetComplete
 * and requestReset in that order, and ends at the first failure or when cancel has set the
 * stopping flag. Each step opens a fresh scenario id on the connection, sends one request and
 * waits for a reply under that id. Progress goes to the test controller and to the StateReporter
 * held in progress, which buildReport reads back when save writes a snapshot. In snapshot mode
 * nothing is sent and progress is restored from a saved configuration file instead.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CreateScenarioMessage;
import com.nokia.em.bts.coreasset.message.ScenarioTestLevelRequest;
import com.nokia.em.bts.coreasset.message.ResetRequest;
import com.nokia.em.bts.coreasset.message.ConnectionInfoResponse;
import com.nokia.em.bts.coreasset.message.SetTestLevelRequest;
import com.nokia.em.bts.coreasset.message.ResetStatusRequest;
import com.nokia.em.bts.coreasset.message.ScenarioIdResponse;
import com.nokia.em.bts.coreasset.message.StatusCodeMessage;
import com.nokia.em.bts.coreasset.message.SetTestLevelResponse;
import com.nokia.em.bts.coreasset.message.ScenarioCompleteMessage;
import com.nokia.em.bts.coreasset.message.ResetStatusResponse;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.btstests.TestController.TestLevel;
import com.nokia.em.bts.coreasset.scenario.btstests.TestController.TestState;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.TechLogFile;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.snapshot.SnapshotContext;
import com.nokia.em.bts.rp.master.snapshot.SnapshotSavable;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.poseidon.services.snapshot.SnapshotService.SnapshotLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * BTS initialization test: sets the test level, requests the scenario ID,
 * sends the log level and resets the BTS.
 */
public class BtsInitializationTest extends AbstractBtsScenario implements
		 Scenario, SnapshotSavable {

	/**
	 * Set by the constructors. Its string is sent first, and its numeric level picks the tech-log
	 * parameter in sendTestLevel, so it must not be null once the test runs.
	 */
	private TestLevel testLevel;
	/**
	 * Holds -1 until requestScenarioId reads the TECH_LOG_TYPE parameter from the reply. The reset
	 * phase only runs after that step has succeeded, so every runWithTechLog call receives the
	 * received value rather than -1.
	 */
	private long scenarioId2 = -1;
	/**
	 * Shared sink for state changes and the test level string. buildReport later reads the test
	 * level, connection infos, completion message, state and percentage back from this same
	 * object.
	 */
	private StateReporter progress = StateReporter.getInstance();
	/**
	 * Both tag fields are final and assigned once, from the first two results produced by the
	 * static initializer below.
	 */
	private static final String tagName;
	private static final String tagValue;
	/**
	 * Milliseconds handed to the snapshot context when writeSnapshot starts its task.
	 */
	private static final int saveTimeoutMillis = 10000;
	/**
	 * Sent inside CreateScenarioMessage. It stays BTS unless the five-argument constructor or
	 * setDeviceType changes it, and a change only matters if it happens before requestScenarioId
	 * runs.
	 */
	private DestinationType deviceType = DestinationType.BTS;

    /**
     * Seventy log messages, tag names and report pieces that the rest of the class reads by index.
     * The static initializer fills slots 0 to 69 before any instance exists.
     */
    private static final String[] STRINGS;
    static{
        // Only one array is ever used. target is reset to it after every store, so each write
        // lands in strings.
        final String[] strings=new String[70];
        String[] target=strings;
        int count=0;
        String str="";
        String decodedTagName=null;
        String decodedTagValue=null;
        // Mode 69 sends the first transformed string to decodedTagName, and mode 70 sends the
        // second to decodedTagValue. Mode 70 then sets mode -1, so the default branch fills slot
        // 0. After that, case k fills slot k+1. Trace: default fills slot 0, mode 0 fills slot 1,
        // mode 67 fills slot 68, and mode 68 fills slot 69 and leaves. That makes 72
        // transformations in all.
        int mode=69;
l0:
        while(true){
            // Each pass transforms the current str first. The switch then decides where the result
            // goes and loads the next input into str.
            final char[] chars=str.toCharArray();
            // XOR every character with a repeating five-value key
            int index=0;
            while(index<chars.length){
                // The key position is index modulo 5, so characters 0, 5 and 10 share one value,
                // characters 1, 6 and 11 share the next, and so on. XOR is its own inverse, so
                // applying the same key twice restores a character.
                chars[index]=(char)(chars[index]^(index%5==0?63:(index%5==1?124:(index%5==2?118:(index%5==3?127:122)))));
                index++;
            }
            // intern makes equal results share a single String instance.
            str=(new String(chars)).intern();
            switch(mode){
                case 0:
                    target[count]=str;
                    target=strings;
                    count=2;
                    str="";
                    mode=1;
                    continue;
                case 1:
                    target[count]=str;
                    target=strings;
                    count=3;
                    str="";
                    mode=2;
                    continue;
                case 2:
                    target[count]=str;
                    target=strings;
                    count=4;
                    str="";
                    mode=3;
                    continue;
                case 3:
                    target[count]=str;
                    target=strings;
                    count=5;
                    str="";
                    mode=4;
                    continue;
                case 4:
                    target[count]=str;
                    target=strings;
                    count=6;
                    str="";
                    mode=5;
                    continue;
                case 5:
                    target[count]=str;
                    target=strings;
                    count=7;
                    str="";
                    mode=6;
                    continue;
                case 6:
                    target[count]=str;
                    target=strings;
                    count=8;
                    str="";
                    mode=7;
                    continue;
                case 7:
                    target[count]=str;
                    target=strings;
                    count=9;
                    str="";
                    mode=8;
                    continue;
                case 8:
                    target[count]=str;
                    target=strings;
                    count=10;
                    str="";
                    mode=9;
                    continue;
                case 9:
                    target[count]=str;
                    target=strings;
                    count=11;
                    str="";
                    mode=10;
                    continue;
                case 10:
                    target[count]=str;
                    target=strings;
                    count=12;
                    str="";
                    mode=11;
                    continue;
                case 11:
                    target[count]=str;
                    target=strings;
                    count=13;
                    str="";
                    mode=12;
                    continue;
                case 12:
                    target[count]=str;
                    target=strings;
                    count=14;
                    str="";
                    mode=13;
                    continue;
                case 13:
                    target[count]=str;
                    target=strings;
                    count=15;
                    str="";
                    mode=14;
                    continue;
                case 14:
                    target[count]=str;
                    target=strings;
                    count=16;
                    str="";
                    mode=15;
                    continue;
                case 15:
                    target[count]=str;
                    target=strings;
                    count=17;
                    str="";
                    mode=16;
                    continue;
                case 16:
                    target[count]=str;
                    target=strings;
                    count=18;
                    str="";
                    mode=17;
                    continue;
                case 17:
                    target[count]=str;
                    target=strings;
                    count=19;
                    str="";
                    mode=18;
                    continue;
                case 18:
                    target[count]=str;
                    target=strings;
                    count=20;
                    str="";
                    mode=19;
                    continue;
                case 19:
                    target[count]=str;
                    target=strings;
                    count=21;
                    str="";
                    mode=20;
                    continue;
                case 20:
                    target[count]=str;
                    target=strings;
                    count=22;
                    str="";
                    mode=21;
                    continue;
                case 21:
                    target[count]=str;
                    target=strings;
                    count=23;
                    str="";
                    mode=22;
                    continue;
                case 22:
                    target[count]=str;
                    target=strings;
                    count=24;
                    str="";
                    mode=23;
                    continue;
                case 23:
                    target[count]=str;
                    target=strings;
                    count=25;
                    str="";
                    mode=24;
                    continue;
                case 24:
                    target[count]=str;
                    target=strings;
                    count=26;
                    str="";
                    mode=25;
                    continue;
                case 25:
                    target[count]=str;
                    target=strings;
                    count=27;
                    str="";
                    mode=26;
                    continue;
                case 26:
                    target[count]=str;
                    target=strings;
                    count=28;
                    str="";
                    mode=27;
                    continue;
                case 27:
                    target[count]=str;
                    target=strings;
                    count=29;
                    str="";
                    mode=28;
                    continue;
                case 28:
                    target[count]=str;
                    target=strings;
                    count=30;
                    str="";
                    mode=29;
                    continue;
                case 29:
                    target[count]=str;
                    target=strings;
                    count=31;
                    str="";
                    mode=30;
                    continue;
                case 30:
                    target[count]=str;
                    target=strings;
                    count=32;
                    str="";
                    mode=31;
                    continue;
                case 31:
                    target[count]=str;
                    target=strings;
                    count=33;
                    str="";
                    mode=32;
                    continue;
                case 32:
                    target[count]=str;
                    target=strings;
                    count=34;
                    str="";
                    mode=33;
                    continue;
                case 33:
                    target[count]=str;
                    target=strings;
                    count=35;
                    str="";
                    mode=34;
                    continue;
                case 34:
                    target[count]=str;
                    target=strings;
                    count=36;
                    str="";
                    mode=35;
                    continue;
                case 35:
                    target[count]=str;
                    target=strings;
                    count=37;
                    str="";
                    mode=36;
                    continue;
                case 36:
                    target[count]=str;
                    target=strings;
                    count=38;
                    str="";
                    mode=37;
                    continue;
                case 37:
                    target[count]=str;
                    target=strings;
                    count=39;
                    str="";
                    mode=38;
                    continue;
                case 38:
                    target[count]=str;
                    target=strings;
                    count=40;
                    str="";
                    mode=39;
                    continue;
                case 39:
                    target[count]=str;
                    target=strings;
                    count=41;
                    str="";
                    mode=40;
                    continue;
                case 40:
                    target[count]=str;
                    target=strings;
                    count=42;
                    str="";
                    mode=41;
                    continue;
                case 41:
                    target[count]=str;
                    target=strings;
                    count=43;
                    str="";
                    mode=42;
                    continue;
                case 42:
                    target[count]=str;
                    target=strings;
                    count=44;
                    str="";
                    mode=43;
                    continue;
                case 43:
                    target[count]=str;
                    target=strings;
                    count=45;
                    str="";
                    mode=44;
                    continue;
                case 44:
                    target[count]=str;
                    target=strings;
                    count=46;
                    str="";
                    mode=45;
                    continue;
                case 45:
                    target[count]=str;
                    target=strings;
                    count=47;
                    str="";
                    mode=46;
                    continue;
                case 46:
                    target[count]=str;
                    target=strings;
                    count=48;
                    str="";
                    mode=47;
                    continue;
                case 47:
                    target[count]=str;
                    target=strings;
                    count=49;
                    str="";
                    mode=48;
                    continue;
                case 48:
                    target[count]=str;
                    target=strings;
                    count=50;
                    str="";
                    mode=49;
                    continue;
                case 49:
                    target[count]=str;
                    target=strings;
                    count=51;
                    str="";
                    mode=50;
                    continue;
                case 50:
                    target[count]=str;
                    target=strings;
                    count=52;
                    str="";
                    mode=51;
                    continue;
                case 51:
                    target[count]=str;
                    target=strings;
                    count=53;
                    str="";
                    mode=52;
                    continue;
                case 52:
                    target[count]=str;
                    target=strings;
                    count=54;
                    str="";
                    mode=53;
                    continue;
                case 53:
                    target[count]=str;
                    target=strings;
                    count=55;
                    str="";
                    mode=54;
                    continue;
                case 54:
                    target[count]=str;
                    target=strings;
                    count=56;
                    str="";
                    mode=55;
                    continue;
                case 55:
                    target[count]=str;
                    target=strings;
                    count=57;
                    str="";
                    mode=56;
                    continue;
                case 56:
                    target[count]=str;
                    target=strings;
                    count=58;
                    str="";
                    mode=57;
                    continue;
                case 57:
                    target[count]=str;
                    target=strings;
                    count=59;
                    str="";
                    mode=58;
                    continue;
                case 58:
                    target[count]=str;
                    target=strings;
                    count=60;
                    str="";
                    mode=59;
                    continue;
                case 59:
                    target[count]=str;
                    target=strings;
                    count=61;
                    str="";
                    mode=60;
                    continue;
                case 60:
                    target[count]=str;
                    target=strings;
                    count=62;
                    str="";
                    mode=61;
                    continue;
                case 61:
                    target[count]=str;
                    target=strings;
                    count=63;
                    str="";
                    mode=62;
                    continue;
                case 62:
                    target[count]=str;
                    target=strings;
                    count=64;
                    str="";
                    mode=63;
                    continue;
                case 63:
                    target[count]=str;
                    target=strings;
                    count=65;
                    str="";
                    mode=64;
                    continue;
                case 64:
                    target[count]=str;
                    target=strings;
                    count=66;
                    str="";
                    mode=65;
                    continue;
                case 65:
                    target[count]=str;
                    target=strings;
                    count=67;
                    str="";
                    mode=66;
                    continue;
                case 66:
                    target[count]=str;
                    target=strings;
                    count=68;
                    str="";
                    mode=67;
                    continue;
                case 67:
                    target[count]=str;
                    target=strings;
                    count=69;
                    str="";
                    mode=68;
                    continue;
                case 68:
                    // Slot 69 is the last one, and this labelled break is the only way out of the
                    // loop.
                    target[count]=str;
                    break l0;
                case 69:
                    decodedTagName=str;
                    str="";
                    mode=70;
                    continue;
                case 70:
                    decodedTagValue=str;
                    str="";
                    mode=-1;
                    continue;
                // Only reached while mode is -1, which case 70 sets. It fills slot 0 and starts
                // the numbered cases at mode 0.
                default:
                    target[count]=str;
                    target=strings;
                    count=1;
                    str="";
                    mode=0;
                    continue;
            }
        }
        // The statics are assigned only after every slot and both tag strings have been produced.
        STRINGS=strings;
        tagName=decodedTagName;
        tagValue=decodedTagValue;
    }



	/**
	 * Constructs an {@link BtsInitializationTest} object.
	 * 
	 * @param connection BTS connection
	 * @param testController test controller
	 * @param testLevel test level
	 * @param testName test name
	 */
	public BtsInitializationTest(final BtsConnection connection,
			final TestController testController, final TestLevel testLevel, final String testName) {
		// The constructor does no checks. The connection, controller and name go to the
		// superclass, and the level is used later by runInitialization.
		super(connection, testController, testName);
		this.testLevel = testLevel;
	}

	/**
	 * Constructs an {@link BtsInitializationTest} object.
	 * 
	 * @param connection BTS connection
	 * @param testController test controller
	 * @param testLevel test level
	 * @param testName test name
	 * @param deviceType destination device type
	 */
	public BtsInitializationTest(final BtsConnection connection,
			final TestController testController, final TestLevel testLevel,
			final String testName, final DestinationType deviceType) {
		super(connection, testController, testName);
		this.testLevel = testLevel;
		// Same as the four-argument form, but it replaces the BTS default destination before any
		// request is sent.
		this.deviceType = deviceType;
	}

	/**
	 * Returns the scenario ID received from the BTS.
	 * 
	 * @return Scenario ID, or -1 if not received
	 */
	public long getScenarioId2() {
		return scenarioId2;
	}

	/**
	 * Actual running of the BTS initialization test
	 * 
	 * @return Initialization result
	 */
	final Object runInitialization() {
		// In snapshot mode nothing is sent to the device. Progress is restored from the saved
		// file, and true is returned even when loadConfiguration finds no URL or file.
		if (CoreAssetFactory.isSnapshotMode()) {
			logger.debug(STRINGS[44]);
			loadConfiguration();
			return true;
		}

		// The controller and the reporter are told about the start before the first stop check, so
		// a stop noticed right away is reported after INITIALIZING_STARTED.
		testController.initializationStarted();
		progress.setState(TestState.INITIALIZING_STARTED);

		if (isStopping()) {
			progress.setState(TestState.INITIALIZING_STOPPED);
			return false;
		}

		// Send test level string
		boolean result = sendTestLevelString(testLevel.getTestLevelString());

		// The first step fails without calling runOffCheck. Only the state is set.
		if (!result) {
			progress.setState(TestState.INITIALIZING_FAILED);

			return result;
		}

		// From here on, every stop or failure also calls runOffCheck, because sendTestLevelString
		// has already succeeded.
		if (isStopping()) {
			progress.setState(TestState.INITIALIZING_STOPPED);
			runOffCheck();
			return false;
		}

		// Request scenario ID
		result = requestScenarioId();

		if (!result) {
			progress.setState(TestState.INITIALIZING_FAILED);
			runOffCheck();
			return result;
		}

		if (isStopping()) {
			progress.setState(TestState.INITIALIZING_STOPPED);
			runOffCheck();
			return false;
		}

		// Send test level
		result = sendTestLevel(testLevel);

		if (!result) {
			progress.setState(TestState.INITIALIZING_FAILED);
			runOffCheck();
			return result;
		}

		// Initialization is completed here.
		testController.initializationCompleted();
		progress.setState(TestState.INITIALIZING_COMPLETED);

		// The reset phase starts only after all three initialization steps have succeeded. Any
		// stop or failure from here calls runWithTechLog with the second scenario id.
		testController.resettingStarted();
		progress.setState(TestState.RESETTING_STARTED);

		if (isStopping()) {
			progress.setState(TestState.RESETTING_STOPPED);
			runWithTechLog(scenarioId2, false);
			return false;
		}

		// Wait for reset complete
		result = waitForResetComplete();

		// waitForResetComplete also returns true when it stops waiting because of the stopping
		// flag. The next check then reports RESETTING_STOPPED instead of going on to requestReset.
		if (!result) {
			progress.setState(TestState.RESETTING_FAILED);
			runWithTechLog(scenarioId2, false);
			return result;
		}

		if (isStopping()) {
			progress.setState(TestState.RESETTING_STOPPED);
			runWithTechLog(scenarioId2, false);
			return false;
		}

		// Request reset
		result = requestReset();

		if (!result) {
			progress.setState(TestState.RESETTING_FAILED);
			runWithTechLog(scenarioId2, false);
		}

		// The boolean is autoboxed into the Object that InitializationTask.doWork returns.
		return result;
	}

	/**
	 * Loads test configuration from file.
	 */
	private void loadConfiguration() {
		final URL url = CoreAssetFactory.getConfigUrl();

		// Without a configuration URL, an error is logged and nothing is restored.
		if (url == null) {
			logger.error(STRINGS[46]);
			return;
		}

		// The path is url.getFile() followed by the config key twice, joined by fixed pieces from
		// STRINGS. A null result from parseXml ends the restore silently.
		final Node testResults = FileUtil.parseXml(url.getFile()
				+ CoreAssetFactory.DEFAULT_CONFIG_KEY + STRINGS[49] + CoreAssetFactory.DEFAULT_CONFIG_KEY
				+ STRINGS[54] + STRINGS[45]);

		if (testResults == null) {
			return;
		}

		final Document doc = testResults.getOwnerDocument();
		final NodeList connectionInfoMessages = doc.getElementsByTagName(STRINGS[52]);

		// Each matching element becomes one connection info entry on the controller. An element
		// that fails to parse is logged and skipped, and the rest still load.
		for (int i = 0; i < connectionInfoMessages.getLength(); i++) {
			final Node node = connectionInfoMessages.item(i);
			try {
				final ConnectionInfoResponse connectionInfo = new ConnectionInfoResponse(0, node);
				testController.addConnectionInfo(connectionInfo.getName(), connectionInfo.getValue());
			}
			catch (final Exception e) {
				logger.warn(STRINGS[51]);
			}
		}

		final NodeList tcCompleteMessages = doc.getElementsByTagName(STRINGS[55]);

		// Only the first matching element sets the scenario result, and a parse failure just logs
		// a warning.
		if (tcCompleteMessages.getLength() > 0) {
			final Node complete = tcCompleteMessages.item(0);
			try {
				final ScenarioCompleteMessage completeMessage = new ScenarioCompleteMessage(
						0, complete);
				testController.setScenarioResult(completeMessage.getResult());
			}
			catch (final Exception e) {
				logger.warn(STRINGS[50]);
			}
		}
		String message = "";
		final NodeList messageNodes = doc.getElementsByTagName(STRINGS[53]);
		if (messageNodes.getLength() > 0) {
			final Node messageNode = messageNodes.item(0);
			message = messageNode.getTextContent();
		}
		// Defaults used when an element is missing: an empty message, NOT_STARTED and 0 percent.
		TestState testState = TestState.NOT_STARTED;
		NodeList testStateNodes = doc.getElementsByTagName(STRINGS[47]);
		if (testStateNodes.getLength() > 0) {
			final Node testStateNode = testStateNodes.item(0);
			final String testStateString = testStateNode.getTextContent();
			final TestState[] testStates = TestState.values();
			// The stored text is compared case-insensitively with each constant's toString. Text
			// that matches no constant leaves NOT_STARTED in place.
			for (final TestState t : testStates) {
				if (t.toString().equalsIgnoreCase(testStateString)) {
					testState = t;
				}
			}
		}
		int percentage = 0;
		testStateNodes = doc.getElementsByTagName(STRINGS[48]);
		if (testStateNodes.getLength() > 0) {
			final Node testStateNode = testStateNodes.item(0);
			final String percentageString = testStateNode.getTextContent();
			// The text must parse as an int. For example, "75" restores 75. Non-numeric text
			// throws NumberFormatException out of this method before restoreProgress runs.
			percentage = new Integer(percentageString);
		}
		// Message, state and percentage are handed to the controller in one call, after connection
		// infos and the scenario result.
		testController.restoreProgress(message, testState, percentage);

	}

	/**
	 * Sends test level string.
	 * 
	 * @param testLevelStr
	 *            Test level string
	 * @return True if test level string is sent successfully
	 */
	private boolean sendTestLevelString(final String testLevelStr) {
		// Create scenario ID
		scenarioId = connection.createScenario();

		connection.sendToBTS(new SetTestLevelRequest(scenarioId, testLevelStr));

		// The reply is awaited under the id just created, for at most 60000 ms. A null reply fails
		// the instanceof checks below and takes the code-28 branch.
		final BtsMessage msg = connection.receiveFromBTS(scenarioId, 60000L);
		if (msg instanceof RejectMessage) {
			logger.debug(STRINGS[63]);
			testController.initializationFailed(68);
			return false;
		}
		else if (!(msg instanceof SetTestLevelResponse)) {
			logger.error(STRINGS[62]);
			testController.initializationFailed(28);
			return false;
		}
		// The test level is recorded and the snapshot listener registered as soon as a
		// SetTestLevelResponse arrives. Both happen before the status code is checked, so they
		// remain even when that check fails.
		progress.setTestLevel(testLevelStr);

		// Update snapshot
		CoreAssetFactory.addSnapshotListener(this);

		final SetTestLevelResponse setTestLevelResp = (SetTestLevelResponse) msg;
		// Only status code 36 is accepted. Any other value fails initialization with code 37.
		if (setTestLevelResp.getStatusCode() != 36) {
			logger.error(STRINGS[65]);
			testController.initializationFailed(37);
			return false;
		}

		logger.debug(STRINGS[64]);
		return true;
	}

	/**
	 * Requests the BTS scenario ID for the current test.
	 * 
	 * @return True if scenario ID is received successfully
	 */
	private boolean requestScenarioId() {
		// Create scenario ID
		scenarioId = connection.createScenario();

		// The current deviceType is read at send time, so later setDeviceType calls do not affect
		// this request.
		connection.sendToBTS(new CreateScenarioMessage(scenarioId,
				testName, deviceType));

		final BtsMessage msg = connection.receiveFromBTS(scenarioId, 60000L);
		// Failure codes follow the same scheme as the other steps: 68 for a RejectMessage, and 28
		// for any other reply type or for no reply.
		if (msg instanceof RejectMessage) {
			logger.debug(STRINGS[67]);
			testController.initializationFailed(68);
			return false;
		}
		else if (!(msg instanceof ScenarioIdResponse)) {
			logger.error(STRINGS[68]);
			testController.initializationFailed(28);
			return false;
		}
		final ScenarioIdResponse response = (ScenarioIdResponse) msg;
		final Map map = response.getParameters();
		// A reply without the TECH_LOG_TYPE parameter fails with code 28 and leaves scenarioId2 at
		// -1.
		if (!map.containsKey(TECH_LOG_TYPE)) {
			logger.error(STRINGS[66]);
			testController.initializationFailed(28);
			return false;
		}
		scenarioId2 = response.getParameters().get(TECH_LOG_TYPE);
		logger.debug(STRINGS[69] + scenarioId2 + "");
		return true;
	}

	/**
	 * Sends test level to the BTS core.
	 * 
	 * @param level Test level
	 * @return True if test level is sent successfully
	 */
	private boolean sendTestLevel(final TestLevel level) {
		// Create scenario ID
		scenarioId = connection.createScenario();

		// Create TechLogFile for the first test level with the same level value
		final TestLevel[] testLevels = TestLevel.values();
		int i = 0;
		// Finds the first constant whose numeric level equals the requested one. level is itself
		// one of TestLevel.values(), so the search stops at its own index at the latest and
		// testLevels[i] is in range. Example: with levels 1, 2, 2 at positions 0, 1, 2 and the
		// constant at position 2 requested, i stops at 1 and position 1's parameter value is sent.
		while (i < testLevels.length && level.getTestLevel() != testLevels[i].getTestLevel()) {
			i++;
		}

		final TechLogFile tlf = new TechLogFile(TECH_LOG_TYPE, testLevels[i]
				.getParamValue(), testName);
		// The request carries a one-element list holding only this tech-log entry.
		final List<TechLogFile> tlfs = new ArrayList<TechLogFile>();
		tlfs.add(tlf);

		connection.sendToBTS(new ScenarioTestLevelRequest(scenarioId,
				testName, STRINGS[57], tlfs));

		final BtsMessage msg = connection.receiveFromBTS(scenarioId, 60000L);
		// Same checks as sendTestLevelString: 68 for a reject, 28 for any other type or no reply,
		// and 37 when the status code is not 36.
		if (msg instanceof RejectMessage) {
			logger.debug(STRINGS[58]);
			testController.initializationFailed(68);
			return false;
		}
		else if (!(msg instanceof StatusCodeMessage)) {
			logger.error(STRINGS[60]);
			testController.initializationFailed(28);
			return false;
		}

		final StatusCodeMessage statusCodeMessage = (StatusCodeMessage) msg;
		if (statusCodeMessage.getStatusCode() != 36) {
			logger.error(STRINGS[61]);
			testController.initializationFailed(37);
			return false;
		}

		logger.debug(STRINGS[59]);
		return true;
	}

	/**
	 * Sends a reset status request and waits until the BTS reports a
	 * reset status other than 52, or the test is stopping.
	 * 
	 * @return True if reset complete message is received successfully, or
	 *         the test is stopping (the caller reports the stop)
	 */
	private boolean waitForResetComplete() {
		// Create scenario ID
		scenarioId = connection.createScenario();

		connection.sendToBTS(new ResetStatusRequest(scenarioId));

		final long timeout = 480000L; // 8 minutes
		ResetStatusResponse resetStatusResp;
		int resetStatus;

		// The first reply must be a ResetStatusResponse. A reject fails with code 68, and no reply
		// or any other type fails with code 28.
		final BtsMessage msg = connection.receiveFromBTS(scenarioId, timeout);
		if (msg instanceof RejectMessage) {
			logger.error(STRINGS[4]);
			testController.resettingFailed(68);
			return false;
		}
		else if (!(msg instanceof ResetStatusResponse)) {
			logger.error(STRINGS[1]);
			testController.resettingFailed(28);
			return false;
		}

		resetStatusResp = (ResetStatusResponse) msg;
		resetStatus = resetStatusResp.getResetStatus();

		int counter = 0;
		while (true) {
			// Keep waiting while the BTS reports status 52 and the test is not stopping
			if (resetStatus != 52 || isStopping()) {
				// Returns true either for a status other than 52 or because the stopping flag is
				// set. Example: replies with statuses 52, 52 and then 7 need two further receives
				// before returning true.
				logger.debug(STRINGS[2]);
				return true;
			}

			if (counter == 0 && resetStatus == 52) {
				counter++;
			}

			// Wait for the next reset status
			final BtsMessage nextMsg = connection.receiveFromBTS(scenarioId, timeout);
			// Each receive may wait the full 480000 ms. There is no overall limit as long as
			// status-52 replies keep arriving within each window.
			if (nextMsg instanceof ResetStatusResponse) {
				resetStatusResp = (ResetStatusResponse) nextMsg;
				resetStatus = resetStatusResp.getResetStatus();
			}
			else if (nextMsg instanceof RejectMessage) {
				logger.debug(STRINGS[0]);
				testController.resettingFailed(68);
				return false;
			}
			else if (nextMsg == null) {
				// No reset status within the time-out
				logger.error(STRINGS[1]);
				testController.resettingFailed(28);
				return false;
			}
			else {
				// An unexpected reply type is logged and followed by a 5000 ms pause. The loop
				// then re-checks the unchanged status and waits again, and an interrupt during the
				// pause is ignored.
				logger.error(STRINGS[3]);
				// Sleep for 5 sec
				try {
					Thread.sleep(5000);
				}
				catch (final InterruptedException e) {
					// Keep waiting
				}
			}
		}
	}

	/**
	 * Requests for the BTS to drop to RESET state. BTS is sent a
	 * ResetRequest.
	 * 
	 * @return True if BTS reset is requested successfully
	 */
	private boolean requestReset() {
		// Create scenario ID
		scenarioId = connection.createScenario();

		connection.sendToBTS(new ResetRequest(scenarioId, true));

		final BtsMessage msg = connection.receiveFromBTS(scenarioId, 60000L);
		// Reply handling: a non-null reply that is not an ErrorMessage fails, with 68 for a reject
		// and 28 otherwise. No reply within 60000 ms, or an ErrorMessage whose isSuccess is true,
		// returns true. A failed ErrorMessage passes its own error code to resettingFailed.
		if (!(msg instanceof ErrorMessage) && msg != null) {
			if (msg instanceof RejectMessage) {
				logger.error(STRINGS[42]);
				testController.resettingFailed(68);
				return false;
			}
			logger.error(STRINGS[40]);
			testController.resettingFailed(28);
			return false;
		}
		if (msg == null || ((ErrorMessage) msg).isSuccess()) {
			logger.debug(STRINGS[41]);
			return true;
		}

		final ErrorMessage errMsg = (ErrorMessage) msg;
		testController.resettingFailed(errMsg.getErrorCode());
		return false;
	}

	/**
	 * Builds the initialization report from the collected progress and
	 * returns it as string.
	 * 
	 * @return Built report as string
	 */
	private String buildReport() {
		// The report is built only from progress, never from the controller. Fixed STRINGS pieces
		// wrap each value, and the values are appended as returned, with no change.
		final StringBuilder reportString = new StringBuilder(STRINGS[29]);
		final String testLevelName = progress.getTestLevel();
		reportString.append(STRINGS[37]
				+ testLevelName + STRINGS[30]);

		final Iterator<ConnectionInfoResponse> iterator = progress.getConnectionInfos().iterator();
		while (iterator.hasNext()) {
			final ConnectionInfoResponse response = iterator.next();
			// One block is written per connection info, in the iteration order of the collection
			// progress returns.
			reportString.append(STRINGS[33]);
			reportString.append(STRINGS[27] + response.getInfoType()
					+ STRINGS[34]);
			reportString.append(STRINGS[25] + response.getName()
					+ STRINGS[18]);
			reportString.append(STRINGS[26] + response.getDescription()
					+ STRINGS[23]);
			reportString.append(STRINGS[35]);
		}

		// scenario complete message to report
		final ScenarioCompleteMessage completeMessage = progress.getScenarioComplete();
		// The completion block appears only when progress holds a scenario-complete message.
		if (completeMessage != null) {
			reportString.append(STRINGS[36]);
			reportString.append(STRINGS[24] + completeMessage.getCompletionType()
					+ STRINGS[39]);
			reportString.append(STRINGS[38] + completeMessage.getResultText()
					+ STRINGS[22]);
			reportString.append(STRINGS[28]);
		}

		// getState must not return null here, since toString is called on its result.
		final TestState testState = progress.getState();
		reportString.append(STRINGS[21]
				+ testState.toString() + STRINGS[32]);

		final int percentage = progress.getPercentage();
		reportString.append(STRINGS[19] + percentage + STRINGS[20]);

		reportString.append(STRINGS[31]);

		return reportString.toString();
	}

	/**
	 * Runs initialization test.
	 */
	@Override
	public void start() {
		// The started flag is set before the task is launched, so a second start call fails even
		// while the first run is still working.
		if (isStarted()) {
			throw new IllegalStateException(STRINGS[43]);
		}
		setStarted(true);

		new InitializationTask().start();
	}

	/**
	 * Aborts BTS initialization test.
	 * @return True if abort is successful
	 */
	@Override
    public boolean cancel() {
		// This only sets the flag. runInitialization checks it between steps, and
		// waitForResetComplete checks it after each status reply. A receive that is already
		// waiting is not cut short, and the method returns true regardless.
		setStopping(true);
		return true;
	}

	/**
	 * Returns the names of the saving tasks.
	 * 
	 * @param level SnapshotLevel to use to determine the saving tasks
	 * @return Names of the saving tasks
	 */
    public Collection<String> getSavingTasks(final SnapshotLevel level) {
		// There is one task name, whatever the snapshot level.
		final Collection<String> tasks = new ArrayList<String>();
		tasks.add(STRINGS[56]);
		return tasks;
	}

	/**
	 * Saves BTS initialization test results in a background task by calling
	 * {@link #writeSnapshot(String, SnapshotContext)}.
	 * 
	 * @param url SnapshotBundle URL
	 * @param level SnapshotLevel to use to determine the saving tasks
	 * @param context SnapshotContext to use for snapshot creation
	 */
    public void save(final String url, final SnapshotLevel level,
			final SnapshotContext context) {
		// The controller is told that saving has started, and the method returns at once.
		// writeSnapshot runs on an AsyncTask and signals the end through context.savingFinished.
		testController.savingStarted();

		new AsyncTask() {
            @Override
            public Object doWork() {
                writeSnapshot(url, context);
                return null;
            }
        }.start();
    }

    /**
     * Writes BTS test results to the snapshot: creates the configuration
     * folder and writes the initialization report into it.
     * 
     * @param path the resource repository path in the current bundle folder
     * @param context SnapshotContext to use for snapshot creation
     */
	private void writeSnapshot(final String path, final SnapshotContext context) { 
        try {
            // The task is registered with value 7 and saveTimeoutMillis. isLocalisationRequired is
            // always true and goes with every context call here.
            context.startTask(STRINGS[15], 7, saveTimeoutMillis, isLocalisationRequired());
            
            // Create config set folder
            final File configSetFolder = new File(path + CoreAssetFactory.DEFAULT_CONFIG_KEY + STRINGS[16]);
            // mkdir returns false when the folder already exists or cannot be made. Either way
            // only a warning is logged, and writing the file is still attempted.
            if (!configSetFolder.mkdir()) {
                logger.warn(STRINGS[10]);
            }

            // Save configuration file
            final File configFile = new File(path + CoreAssetFactory.DEFAULT_CONFIG_KEY + STRINGS[8]
                                                    + CoreAssetFactory.DEFAULT_CONFIG_KEY + STRINGS[6]
                                                    + STRINGS[11]);
            OutputStreamWriter writer = null;
            // Status reported on close depends on how writing ended
            String closeStatus = STRINGS[7];
            try {
                // Opening with append false replaces any existing file. The report text comes from
                // buildReport at this moment.
                writer = new OutputStreamWriter(new FileOutputStream(configFile, false));
                writer.write(buildReport());
                closeStatus = STRINGS[13];
            }
            catch (final Exception e) {
                // A write failure is reported with 4 straight away. If the writer was opened, the
                // STRINGS[12] status then follows with 8 when it is closed.
                context.reportStatus(STRINGS[9], 4, isLocalisationRequired());
                logger.error(STRINGS[14], e);
                closeStatus = STRINGS[12];
            } finally {
                // If opening the FileOutputStream failed, writer is still null, so no close status
                // is reported. An exception from close propagates to the outer catch.
                if (writer != null) {
                     writer.close();
                     context.reportStatus(closeStatus, 8, isLocalisationRequired());
                 }
            }
        }
        catch (final Exception e) {
            // Failures outside the inner catch, such as from startTask or close, are reported with
            // 4 and logged with the exception.
            context.reportStatus(STRINGS[5], 4, isLocalisationRequired());
            logger.error(STRINGS[17], e);
        }
        // savingFinished runs after a normal finish and after any Exception caught above.
        context.savingFinished(this);
    }

	/**
	 * Cancels savable.
	 * 
	 * @param context SnapshotContext which uses cancel
	 */
    public void cancel(final SnapshotContext context) {
		// This only notifies the context. A writeSnapshot already running on its task is not
		// stopped.
		context.savingCancelled(this);
	}

	/**
	 * Returns priority among the savables.
	 * 
	 * @return Priority
	 */
    public int getSavingPriority() {
		// A fixed priority of 2, whatever the snapshot state.
		return 2;
	}

	/**
	 * Stops savable process.
	 * 
	 * @param status Stopping status
	 */
    public void stopProcess(final int status) {
		// Nothing to stop.
	}

	/**
	 * Showing localed messages when saving.
	 * 
	 * @return True if localed messages are used
	 */
    public boolean isLocalisationRequired() {
		// A fixed true that every startTask and reportStatus call in writeSnapshot passes on.
		return true;
	}

	/**
	 * Runs the initialization test in the background.
	 */
	private class InitializationTask extends AsyncTask {
		public Object doWork() {
			// The Boolean from runInitialization becomes the task's result. In snapshot mode the
			// value is always true.
			return runInitialization();
		}
	}

	/**
	 * Returns destination device type.
	 * 
	 * @return Destination device type
	 */
	public DestinationType getDeviceType() {
		return deviceType;
	}

	/**
	 * Sets destination device type.
	 * 
	 * @param deviceType Destination device type
	 */
	public void setDeviceType(final DestinationType deviceType) {
		// Only scenarios created afterwards see the new value, because requestScenarioId reads the
		// field when it sends.
		this.deviceType = deviceType;
	}

}
