/*
 * Runs one test scenario on a remote host over a BtsConnection: each constructor builds a tagged
 * parameter description, start launches an execution thread, and executeScenario sends the start
 * message and waits for the host's verdict. On acceptance the scenario is registered in
 * ScenarioRegistry and BtsTestRegistry and an optional timer is armed. cancel, whether called by
 * the timer, by notifyUpdate or by a caller, sends a control request and starts a single receiver
 * thread, which runs receiveLoop. receiveLoop passes status codes to the registry and the reporter
 * until a final code or a null message arrives; cleanup then releases the store entry, the
 * connection scenario and the listener. A two-party CyclicBarrier joins the thread blocked in
 * executeScenario with the thread that runs cleanup, so neither returns before the other arrives.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ControlRequest;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.ConnectionScenarioBase;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.poseidon.util.timer.TimerService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import org.apache.log4j.Logger;

/**
 * A scenario to be run against a BTS.
 */
public class BtsTestScenario2 extends ConnectionScenarioBase implements Scenario, Updatable {

    /**
     * Public texts produced by decode in the static block below; being final, they cannot be
     * reassigned after class loading.
     */
    public static final String firstText;
    public static final String secondText;
    public static final String thirdText;
    public static final String fourthText;
    public static final String fifthText;
    public static final String sixthText;
    public static final String seventhText;
    public static final String eighthText;
    public static final String ninthText;
    public static final String tenthText;
    public static final String eleventhText;
    public static final String twelfthText;
    public static final String thirteenthText;
    public static final String fourteenthText;
    public static final String fifteenthText;
    public static final String sixteenthText;
    public static final String seventeenthText;
    public static final String eighteenthText;
    public static final String nineteenthText;
    public static final String twentiethText;
    public static final String twentyFirstText;
    public static final String twentySecondText;
    public static final String twentyThirdText;
    public static final String twentyFourthText;

    public static final long retryLimit = 3L;

    /**
     * Converts timeoutSeconds into the milliseconds that TimerService.schedule receives in
     * activate.
     */
    private static final int millisPerSecond = 1000;

    /**
     * Shared texts read by fixed index from the constructors, formatTag, formatOptional, start,
     * executeScenario and executeScenario's snapshot branch.
     */
    private static final String[] STRINGS;

    static {
        // Every constant is computed through decode once, when the class loads, before any
        // instance can be built.
        firstText = decode("");
        secondText = decode("");
        thirdText = decode("");
        fourthText = decode("");
        fifthText = decode("");
        sixthText = decode("");
        seventhText = decode("");
        eighthText = decode("");
        ninthText = decode("");
        tenthText = decode("");
        eleventhText = decode("");
        twelfthText = decode("");
        thirteenthText = decode("");
        fourteenthText = decode("");
        fifteenthText = decode("");
        sixteenthText = decode("");
        seventeenthText = decode("");
        eighteenthText = decode("");
        nineteenthText = decode("");
        twentiethText = decode("");
        twentyFirstText = decode("");
        twentySecondText = decode("");
        twentyThirdText = decode("");
        twentyFourthText = decode("");
        // STRINGS holds 56 entries in 14 rows of four, and the highest index used is 55.
        // Reordering entries changes which tag or log text each call site receives.
        STRINGS = new String[] {
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
    }

    // Reverses the XOR obfuscation of the string constants
    private static String decode(String encoded) {
        // toCharArray returns a new array, so the argument string is left untouched while each
        // character is XORed in place with a key chosen by its position.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with period five: index 7 gives 7 % 5 = 2 and key 39, and index 10
            // gives 0 and key 58.
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 112;
                    break;
            }
            // XOR is its own inverse, so applying the same key sequence twice returns the original
            // characters.
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern returns the pooled canonical instance, so equal results share one String object.
        return new String(chars).intern();
    }

    /**
     * Tagged parameter text built once by a constructor and sent in ScenarioStartMessage3 by
     * executeScenario.
     */
    private String description;

    // Set once the receiver thread has been launched
    protected boolean scheduled;

    /**
     * Shared by the execution and receiver threads for creating, sending to, receiving from and
     * deleting the scenario.
     */
    BtsConnection connection;

    /**
     * Receives state codes in two forms. Calls from executeScenario and reportFailure include the
     * scenario name; calls from receiveLoop, handleEvent and stop pass btsId only.
     */
    private ScenarioListener reporter;

    // The scenario name shown in the status bar
    private String name;

    // The id reported with each status change and stored with the entry
    private int btsId;

    // Stores the currently running scenarios
    private BtsTestRegistry store;

    // Timeout in seconds, -1 if no time guard is used
    private int timeoutSeconds = -1;

    // The action listener to notify when the test times out
    ActionListener timeoutListener = null;

    // Set when the scenario has been started
    boolean started = false;

    // Log4j logger
    private Logger log;

    // The type of the host to run the scenario on
    private BtsMessage.DestinationType target = BtsMessage.DestinationType.BTS;

    // The id the connection assigned to the scenario
    int scenarioId;

    // Set when an update request has been sent to the BTS
    boolean updatePending = false;

    // Barrier the threads of the scenario meet at when it ends
    private CyclicBarrier barrier;

    // The scenario registry to maintain the status of each scenario in
    private ScenarioRegistry registry;

    /**
     * Writes tags for the retry count, btsId and a fixed text tag. Unlike the other counted
     * constructors, it takes name, packetRetryCount and btsId in that order. It passes -1 as the
     * timeout, so activate never arms the timer.
     */
    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int packetRetryCount, int btsId) {
        initialize(connection, reporter, name, btsId, -1);

        StringBuffer buffer = new StringBuffer();
        buffer.append(formatTag(STRINGS[27], packetRetryCount));
        buffer.append(formatTag(STRINGS[28], btsId));
        buffer.append(formatTag(STRINGS[26], STRINGS[25]));
        description = buffer.toString();
        store = BtsTestRegistry.getInstance();
    }

    /**
     * The delegated constructor runs the field initializers and the full setup first, so the BTS
     * default is overwritten only afterwards. Each type-taking overload follows this pattern.
     */
    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int packetRetryCount, int btsId,
                            BtsMessage.DestinationType type) {
        this(connection, reporter, name, packetRetryCount, btsId);
        target = type;
    }

    /**
     * Writes tags for btsId, retry count, timeout, poll period and frequency, then the optional
     * trace tag. timeoutSeconds also goes to initialize, where a positive value later arms the
     * timer.
     */
    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, int packetRetryCount, int timeoutSeconds,
                            long pollPeriod, long frequency, Boolean trace) {
        initialize(connection, reporter, name, btsId, timeoutSeconds);
        StringBuffer buff = new StringBuffer();
        buff.append(formatTag(STRINGS[40], btsId));
        buff.append(formatTag(STRINGS[42], packetRetryCount));
        buff.append(formatTag(STRINGS[38], timeoutSeconds));
        buff.append(formatTag(STRINGS[39], pollPeriod));
        buff.append(formatTag(STRINGS[41], frequency));
        // A null trace yields no text, so the tag is simply omitted.
        buff.append(formatOptional(trace));
        description = buff.toString();
        store = BtsTestRegistry.getInstance();
    }

    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, int packetRetryCount, int timeoutSeconds,
                            long pollPeriod, long frequency, Boolean trace,
                            BtsMessage.DestinationType type) {
        this(connection, reporter, name, btsId, packetRetryCount, timeoutSeconds, pollPeriod, frequency, trace);
        target = type;
    }

    /**
     * Uses the same leading parameters as the trace form with different STRINGS indices, plus
     * factor and peak. The float is written through string concatenation, so 1.5f appears as 1.5.
     */
    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, int packetRetryCount, int timeoutSeconds,
                            long pollPeriod, long frequency, float factor, long peak, Boolean trace) {
        initialize(connection, reporter, name, btsId, timeoutSeconds);
        StringBuffer buff = new StringBuffer();
        buff.append(formatTag(STRINGS[11], btsId));
        buff.append(formatTag(STRINGS[13], packetRetryCount));
        buff.append(formatTag(STRINGS[15], timeoutSeconds));
        buff.append(formatTag(STRINGS[9], pollPeriod));
        buff.append(formatTag(STRINGS[14], frequency));
        // Appended bare rather than through formatTag; this text and STRINGS[12] sit directly
        // before and after the factor and peak tags.
        buff.append(STRINGS[10]);
        buff.append(formatTag(STRINGS[8], factor));
        buff.append(formatTag(STRINGS[7], peak));
        buff.append(STRINGS[12]);
        buff.append(formatOptional(trace));
        description = buff.toString();

        store = BtsTestRegistry.getInstance();
    }

    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, int packetRetryCount, int timeoutSeconds,
                            long pollPeriod, long frequency, float factor, long peak, Boolean trace,
                            BtsMessage.DestinationType type) {
        this(connection, reporter, name, btsId, packetRetryCount, timeoutSeconds, pollPeriod, frequency,
                factor, peak, trace);
        target = type;
    }

    /**
     * name comes last here, after testTime and retryPeriod, and no trace tag is written.
     */
    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            int btsId, int packetRetryCount, int timeoutSeconds, long testTime,
                            long retryPeriod, String name) {
        initialize(connection, reporter, name, btsId, timeoutSeconds);
        StringBuffer buff = new StringBuffer();
        buff.append(formatTag(STRINGS[45], btsId));
        buff.append(formatTag(STRINGS[47], packetRetryCount));
        buff.append(formatTag(STRINGS[46], timeoutSeconds));
        buff.append(formatTag(STRINGS[43], testTime));
        buff.append(formatTag(STRINGS[44], retryPeriod));
        description = buff.toString();

        store = BtsTestRegistry.getInstance();
    }

    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            int btsId, int packetRetryCount, int timeoutSeconds, long testTime,
                            long retryPeriod, String name, BtsMessage.DestinationType type) {
        this(connection, reporter, btsId, packetRetryCount, timeoutSeconds, testTime, retryPeriod, name);
        target = type;
    }

    /**
     * Adds an interval tag after frequency. With ten parameters, it is one shorter than the
     * factor/peak and pickFactor forms.
     */
    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, int packetRetryCount, int timeoutSeconds,
                            long pollPeriod, long frequency, long interval, Boolean trace) {
        initialize(connection, reporter, name, btsId, timeoutSeconds);
        StringBuffer buff = new StringBuffer();
        buff.append(formatTag(STRINGS[29], btsId));
        buff.append(formatTag(STRINGS[34], packetRetryCount));
        buff.append(formatTag(STRINGS[31], timeoutSeconds));
        buff.append(formatTag(STRINGS[33], pollPeriod));
        buff.append(formatTag(STRINGS[30], frequency));
        buff.append(formatTag(STRINGS[32], interval));
        buff.append(formatOptional(trace));
        description = buff.toString();
        store = BtsTestRegistry.getInstance();
    }

    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, int packetRetryCount, int timeoutSeconds,
                            long pollPeriod, long frequency, long interval, Boolean trace,
                            BtsMessage.DestinationType type) {
        this(connection, reporter, name, btsId, packetRetryCount, timeoutSeconds, pollPeriod, frequency,
                interval, trace);
        target = type;
    }

    /**
     * Delegates with pollPeriod -1, which in turn delegates with seed -1, so only the btsId and
     * sToStart tags are written.
     */
    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, String sToStart) {
        this(connection, reporter, name, btsId, sToStart, -1);
    }

    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, String sToStart, BtsMessage.DestinationType type) {
        this(connection, reporter, name, btsId, sToStart, -1);
        target = type;
    }

    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, String sToStart, int pollPeriod) {
        this(connection, reporter, name, btsId, sToStart, pollPeriod, -1);
    }

    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, String sToStart, int pollPeriod,
                            BtsMessage.DestinationType type) {
        this(connection, reporter, name, btsId, sToStart, pollPeriod, -1);
        target = type;
    }

    /**
     * -1 marks an absent pollPeriod or seed. For example, pollPeriod 500 with seed -1 writes only
     * the btsId, sToStart and pollPeriod tags. No timeout is passed, so these scenarios never
     * schedule the timer.
     */
    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, String sToStart, int pollPeriod, int seed) {
        initialize(connection, reporter, name, btsId, -1);
        StringBuffer buff = new StringBuffer();
        buff.append(formatTag(STRINGS[1], btsId));
        buff.append(formatTag(STRINGS[3], sToStart));
        if (pollPeriod != -1) {
            buff.append(formatTag(STRINGS[0], pollPeriod));
        }
        if (seed != -1) {
            buff.append(formatTag(STRINGS[2], seed));
        }
        description = buff.toString();
        store = BtsTestRegistry.getInstance();
    }

    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, String sToStart, int pollPeriod, int seed,
                            BtsMessage.DestinationType type) {
        this(connection, reporter, name, btsId, sToStart, pollPeriod, seed);
        target = type;
    }

    /**
     * Writes pickFactor and sToStart tags after frequency, then the optional trace tag. The String
     * in the tenth position separates this overload from the factor/peak form.
     */
    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, int packetRetryCount, int timeoutSeconds,
                            long pollPeriod, long frequency, int pickFactor, String sToStart, Boolean trace) {
        initialize(connection, reporter, name, btsId, timeoutSeconds);
        StringBuffer buff = new StringBuffer();
        buff.append(formatTag(STRINGS[21], btsId));
        buff.append(formatTag(STRINGS[24], packetRetryCount));
        buff.append(formatTag(STRINGS[22], timeoutSeconds));
        buff.append(formatTag(STRINGS[20], pollPeriod));
        buff.append(formatTag(STRINGS[18], frequency));
        buff.append(formatTag(STRINGS[19], pickFactor));
        buff.append(formatTag(STRINGS[23], sToStart));
        buff.append(formatOptional(trace));
        description = buff.toString();
        store = BtsTestRegistry.getInstance();
    }

    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, int packetRetryCount, int timeoutSeconds,
                            long pollPeriod, long frequency, int pickFactor, String sToStart, Boolean trace,
                            BtsMessage.DestinationType type) {
        this(connection, reporter, name, btsId, packetRetryCount, timeoutSeconds, pollPeriod, frequency,
                pickFactor, sToStart, trace);
        target = type;
    }

    /**
     * Extends the pickFactor form with a maxRocWaitTime tag, placed between frequency and
     * pickFactor.
     */
    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, int packetRetryCount, int timeoutSeconds,
                            long pollPeriod, long frequency, long maxRocWaitTime, int pickFactor,
                            String sToStart, Boolean trace) {
        initialize(connection, reporter, name, btsId, timeoutSeconds);
        StringBuffer buff = new StringBuffer();
        buff.append(formatTag(STRINGS[54], btsId));
        buff.append(formatTag(STRINGS[51], packetRetryCount));
        buff.append(formatTag(STRINGS[49], timeoutSeconds));
        buff.append(formatTag(STRINGS[50], pollPeriod));
        buff.append(formatTag(STRINGS[48], frequency));
        buff.append(formatTag(STRINGS[52], maxRocWaitTime));
        buff.append(formatTag(STRINGS[53], pickFactor));
        buff.append(formatTag(STRINGS[55], sToStart));
        buff.append(formatOptional(trace));
        description = buff.toString();
        store = BtsTestRegistry.getInstance();
    }

    public BtsTestScenario2(BtsConnection connection, ScenarioListener reporter,
                            String name, int btsId, int packetRetryCount, int timeoutSeconds,
                            long pollPeriod, long frequency, long maxRocWaitTime, int pickFactor,
                            String sToStart, Boolean trace, BtsMessage.DestinationType type) {
        this(connection, reporter, name, btsId, packetRetryCount, timeoutSeconds, pollPeriod, frequency,
                maxRocWaitTime, pickFactor, sToStart, trace);
        target = type;
    }

    /**
     * Wraps a value in the given tag.
     *
     * @param tag   the name of the tag
     * @param param the data in the tag
     * @return the tagged value
     */
    protected String formatTag(String tag, Object param) {
        // Joins STRINGS[17], the tag, the value, STRINGS[16] and the tag again. param becomes text
        // through concatenation, so a null param appears as null and numbers use their default
        // text form.
        return STRINGS[17] + tag + "" + param + STRINGS[16] + tag
                + "";
    }

    /**
     * Returns the text fixed in the constructor, which is the same value the start message
     * carries.
     */
    protected String getDescription() {
        return description;
    }

    /**
     * Returns empty text for a null Boolean; otherwise returns the tagged true or false.
     */
    protected String formatOptional(Boolean val) {
        String result = "";
        if (val != null) {
            result = formatTag(STRINGS[37], val);
        }
        return result;
    }

    /**
     * Common initialization for all constructors. Connection info listener is added.
     *
     * @param connection the connection of the scenario
     * @param reporter   the listener to report the status to
     * @param name       the name of the scenario
     * @param id         the id reported with each status change
     * @param timeoutS   timeout in seconds for the test scenario, -1 if no time guard is to be used
     */
    private void initialize(BtsConnection connection, ScenarioListener reporter,
                            String name, int id, int timeoutS) {
        // The two parties are the thread that waits after activate in executeScenario and the
        // thread that later runs cleanup.
        barrier = new CyclicBarrier(2);
        log = Logger.getLogger(getClass());
        this.connection = connection;
        this.reporter = reporter;
        this.name = name;
        this.btsId = id;
        this.timeoutSeconds = timeoutS;
        // From construction on, every instance is a connection info listener, and only cleanup
        // removes it. An instance that never reaches cleanup stays registered.
        connection.addConnectionInfoListener(this);
        registry = ScenarioRegistry.getInstance();

        // The timer fires this listener, so a timeout takes the same path as a manual cancel: a
        // control request plus the receiver thread.
        timeoutListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
    }

    /**
     * Starts the actual scenario in its own execution thread.
     *
     * @throws IllegalStateException if scenario was already started
     */
    @Override
    public void start() {
        log.debug(STRINGS[36]);
        // A second call throws, so the scenario id, barrier wait and registry entries are created
        // at most once per instance through start.
        if (started) {
            throw new IllegalStateException(STRINGS[35]);
        }
        // Set the started flag thus indicating that the scenario cannot be started again
        started = true;
        // start returns at once to its caller.
        new ExecutionThread(this).start();
    }

    /**
     * Carries out the actual execution of the scenario. This method defines the logic of the scenario.
     * <p/>
     * Checks whether snapshot mode is on or not.
     * Creates scenario ID
     * Sends the scenario start message
     * Receives the scenario result from the BTS
     * Activates the scenario and waits until it has ended
     *
     * @return true in snapshot mode, false otherwise
     */
    protected Object executeScenario() {
        log.debug(STRINGS[6]);
        // In snapshot mode no real test scenario is executed
        if (CoreAssetFactory.isSnapshotMode()) {
            // Reports state 85 and returns true without creating a scenario, sending anything or
            // touching either registry, so no receiver or cleanup follows.
            log.debug(STRINGS[5]);
            reporter.notifyState(name, btsId, 85);
            return true;
        }

        // This id keys every later receive, the registry, the stored entry and the removals in
        // cleanup.
        scenarioId = connection.createScenario();
        connection.sendToBTS(new ScenarioStartMessage3(scenarioId, name, description, target));

        // Waits up to 200000 ms, or 200 seconds, for a reply addressed to this scenario id.
        BtsMessage msg = connection.receiveFromBTS(scenarioId, 200000L);
        if (msg instanceof ScenarioResultMessage) {
            ScenarioResultMessage result = (ScenarioResultMessage) msg;
            // If accepted, read the rest of the messages, else return reason for failure
            if (result.getResultCode() == 34) {
                // Code 34 activates the scenario. This thread then blocks at the barrier until
                // cleanup reaches it, so the method returns only after the test has ended, and
                // then falls through to return false.
                activate();
                awaitBarrier();
            } else {
                // Any other result code is turned into a failure state. Nothing was registered or
                // scheduled yet, so there is nothing to undo here.
                reportFailure(result.getResultCode());
                return false;
            }
        } else if (msg instanceof RejectMessage) {
            // A reject leaves the scenario unactivated; state 68 is reported and false is
            // returned.
            reporter.notifyState(name, btsId, 68);
        } else {
            // Reached for any other message type and also for a null reply, since instanceof is
            // false for null.
            log.error(STRINGS[4]);
            reporter.notifyState(name, btsId, 28);
        }
        return false;
    }

    /**
     * Maps a start result code to a reporter state: for example, 58 becomes 10 and 105 becomes 15.
     * Codes outside the ten listed cases report -1.
     */
    private void reportFailure(int result) {
        switch (result) {
            case 42:
                reporter.notifyState(name, btsId, 6);
                break;
            case 58:
                reporter.notifyState(name, btsId, 10);
                break;
            case 59:
                reporter.notifyState(name, btsId, 11);
                break;
            case 60:
                reporter.notifyState(name, btsId, 12);
                break;
            case 61:
                reporter.notifyState(name, btsId, 13);
                break;
            case 62:
                reporter.notifyState(name, btsId, 14);
                break;
            case 105:
                reporter.notifyState(name, btsId, 15);
                break;
            case 106:
                reporter.notifyState(name, btsId, 16);
                break;
            case 107:
                reporter.notifyState(name, btsId, 17);
                break;
            case 108:
                reporter.notifyState(name, btsId, 18);
                break;
            default:
                reporter.notifyState(name, btsId, -1);
                break;
        }
    }

    /**
     * Registers the scenario to be running, reports it as started, stores its entry and, if a
     * timeout is set, schedules the timeout listener.
     */
    protected void activate() {
        // Registering first means the registry already knows this id when receiveLoop later calls
        // setStatus.
        registry.register(this, scenarioId);
        reporter.notifyState(name, btsId, 1);

        // cancel looks this entry up by btsId and name. Until it is added, cancel sends nothing.
        store.add(new BtsTestEntry(name, scenarioId, true, btsId));
        // Only a positive timeout arms the timer; -1 and 0 both skip it. A 30-second timeout gives
        // a delay of 30 * 1000 = 30000 ms.
        if (timeoutSeconds > 0) {
            TimerService.getInstance().schedule(timeoutListener, timeoutSeconds * millisPerSecond);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean cancel() {
        // The lookup uses btsId and name, and the request carries the id stored in the entry. With
        // no entry, nothing is sent and true is still returned.
        if (null != store.find(btsId, name)) {
            BtsTestEntry entry = store.find(btsId, name);
            if (null == entry) {
                return false;
            }

            // Control request is sent to BTS, the reply is received by the receiver thread
            connection.sendToBTS(new ControlRequest(entry.getId(), name, target));
            // Marks that a reply is expected; while this is false, receiveLoop ignores
            // ResultCodeMessages.
            updatePending = true;
            // Only the first cancel starts a receiver thread. Later cancels resend the request and
            // rely on the loop that is already running.
            if (!scheduled) {
                launchReceiver();
                scheduled = true;
            }
        }
        return true;
    }

    private void launchReceiver() {
        new ReceiverThread(this).start();
    }

    /**
     * Starts a loop waiting for messages from an ongoing test. This method will
     * stop when the scenario is exited.
     */
    protected void receiveLoop() {
        // Each pass waits up to 200 seconds for this scenario's next message. The loop ends only
        // on code 34, code 39 or a null message; any other message type passes through without
        // effect.
        while (true) {
            BtsMessage msg = connection.receiveFromBTS(scenarioId, 200000L);

            if (msg instanceof ResultCodeMessage && updatePending) {
                ResultCodeMessage rmsg = (ResultCodeMessage) msg;
                int reason = rmsg.getStatusCode();
                // The raw status code is stored in the registry before translation, so the
                // registry holds the code while the reporter receives the mapped state.
                registry.setStatus(scenarioId, reason);
                handleEvent(reason);
                // Codes 34 and 39 end the scenario. Any other code, including unmapped ones
                // reported as -1, keeps the loop running.
                if (reason == 34 || reason == 39) {
                    cleanup();
                    return;
                }
            } else if (msg instanceof RejectMessage) {
                // A reject counts only while a request is outstanding; state 68 is then reported.
                if (updatePending) {
                    reporter.notifyState(btsId, 68);
                    // Clearing the flag makes later ResultCodeMessages be ignored until cancel is
                    // called again.
                    updatePending = false;
                }
            } else if (msg == null) {
                // A null message ends the loop the same way a final code does: state 1 is reported
                // and the scenario is cleaned up.
                reporter.notifyState(btsId, 1);
                cleanup();
                return;
            }
        }
    }

    /**
     * Translates a status code from the BTS into an application state
     * and passes it on to the reporter.
     *
     * @param reason the status code from the BTS
     */
    private void handleEvent(int reason) {
        // Covers fewer codes than reportFailure: 42 and 60 to 62 are not listed here and map to
        // -1, while 34 and 39 give 1 and 2.
        switch (reason) {
            case 34:
                reporter.notifyState(btsId, 1);
                break;
            case 39:
                reporter.notifyState(btsId, 2);
                break;
            case 58:
                reporter.notifyState(btsId, 10);
                break;
            case 59:
                reporter.notifyState(btsId, 11);
                break;
            case 105:
                reporter.notifyState(btsId, 15);
                break;
            case 106:
                reporter.notifyState(btsId, 16);
                break;
            case 107:
                reporter.notifyState(btsId, 17);
                break;
            case 108:
                reporter.notifyState(btsId, 18);
                break;
            default:
                reporter.notifyState(btsId, -1);
                break;
        }
    }

    /**
     * Cleans up after a scenario has come to an end.
     */
    private void cleanup() {
        // Undoes the store entry added in activate and the connection's scenario, then stops
        // listening for connection info.
        store.remove(scenarioId);
        connection.deleteScenario(scenarioId);
        connection.removeConnectionInfoListener(this);
        // The barrier wait comes last, as the second party that releases the thread blocked in
        // executeScenario. That thread therefore resumes only after the rest of cleanup is done.
        awaitBarrier();
    }

    /**
     * Both interruption and a broken barrier are rethrown as the unchecked
     * IllegalThreadStateException without the original cause, so callers need no checked exception
     * handling.
     */
    private void awaitBarrier() {
        try {
            barrier.await();
        } catch (InterruptedException ignored) {
            throw new IllegalThreadStateException();
        } catch (BrokenBarrierException ignored) {
            throw new IllegalThreadStateException();
        }
    }

    /**
     * target is read each time the start message and each control request are built.
     */
    public BtsMessage.DestinationType getTarget() {
        return target;
    }

    /**
     * A change after the start message has gone out affects only later control requests.
     */
    public void setTarget(BtsMessage.DestinationType theTarget) {
        this.target = theTarget;
    }

    /**
     * Notifies the reporter and cleans up after the scenario.
     */
    public void stop() {
        // Reports state 1, then runs cleanup on the calling thread, which then blocks at the
        // barrier as the second party.
        reporter.notifyState(btsId, 1);
        cleanup();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyUpdate() {
        // An update notification is handled exactly as a cancel: a control request is sent, and
        // the receiver thread is started if it is not already running.
        cancel();
    }
}
