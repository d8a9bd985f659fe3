/*
 * Runs a licence query for one licence key and hands the result to a LicenceHandler, then lets
 * that result be written out as a snapshot. start() launches a ScenarioTask in the background. The
 * task either reads licences from an XML file under the configuration directory (snapshot mode) or
 * sends a LicenceRequest over the BtsConnection and waits for a reply. The task reads and writes
 * this class's package-private fields (connection, listener, scenarioId, content, started)
 * directly. Once licences arrive from the BTS, the scenario is added as a snapshot listener, and
 * save() writes the stored response text to a file.
 */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.LicenceMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.snapshot.SnapshotContext;
import com.nokia.em.bts.rp.master.snapshot.SnapshotSavable;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import com.nokia.em.poseidon.services.snapshot.SnapshotService.SnapshotLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class LicenceScenario2 implements Scenario, SnapshotSavable {

    BtsConnection connection;
    /**
     * Receives licences or a numeric status from the task; cancel() replaces it, so any report the
     * task makes after cancelling goes to the replacement.
     */
    LicenceHandler listener;
    String licenceKey;
    long requestId;
    /**
     * Guards against a second start(); only ScenarioTask.cleanup() sets it back to false.
     */
    boolean started = false;
    /**
     * Raw text of the last successful BTS reply, set by the task and written to disk by
     * writeSnapshot; stays empty until a reply of type 36 arrives.
     */
    String content = "";
    private static final String SCENARIO_NAME;
    private static final String SCENARIO_KEY;
    /**
     * Passed to SnapshotContext.startTask as the time allowed for the saving task.
     */
    private static final int DEFAULT_TIMEOUT = 10000;
    /**
     * How long the task blocks in receiveFromBTS waiting for the reply.
     */
    protected static final long RESPONSE_TIMEOUT = 120000;
    /**
     * Assigned by the task from createScenario(); cancel() and cleanup() use it, and it is 0 until
     * the task has run that far.
     */
    int scenarioId;
    Logger logger = Logger.getLogger(getClass());
    /**
     * Text table filled once by the static initializer and read only by position.
     */
    private static final String[] strings;

    // decodes the XOR-masked string table, one literal per pass
    static {
        String[] decoded = new String[27];
        String scenarioKey = null;
        String scenarioName = null;
        String value = "";
        int index = 0;
        // Starting at 26 means the first pass sets SCENARIO_KEY and the second SCENARIO_NAME. The
        // third pass takes the default branch and fills slot 0. States 0 to 25 then fill slots 1
        // to 26, and case 25 leaves the loop, so all 27 slots are set.
        int state = 26;

        decode:
        while (true) {
            char[] chars = value.toCharArray();
            // The key cycles through five values by position, so position 5 uses the same key as
            // position 0.
            for (int pos = 0; pos < chars.length; pos++) {
                char key;
                switch (pos % 5) {
                    case 0: {
                        key = 33;
                        break;
                    }
                    case 1: {
                        key = 74;
                        break;
                    }
                    case 2: {
                        key = 122;
                        break;
                    }
                    case 3: {
                        key = 49;
                        break;
                    }
                    default: {
                        key = 103;
                    }
                }
                chars[pos] ^= key;
            }
            // Interning lets equal results share one String instance.
            value = new String(chars).intern();

            switch (state) {
                case 0: {
                    decoded[index] = value;
                    index = 2;
                    value = "";
                    state = 1;
                    continue;
                }
                case 1: {
                    decoded[index] = value;
                    index = 3;
                    value = "";
                    state = 2;
                    continue;
                }
                case 2: {
                    decoded[index] = value;
                    index = 4;
                    value = "";
                    state = 3;
                    continue;
                }
                case 3: {
                    decoded[index] = value;
                    index = 5;
                    value = "";
                    state = 4;
                    continue;
                }
                case 4: {
                    decoded[index] = value;
                    index = 6;
                    value = "";
                    state = 5;
                    continue;
                }
                case 5: {
                    decoded[index] = value;
                    index = 7;
                    value = "";
                    state = 6;
                    continue;
                }
                case 6: {
                    decoded[index] = value;
                    index = 8;
                    value = "";
                    state = 7;
                    continue;
                }
                case 7: {
                    decoded[index] = value;
                    index = 9;
                    value = "";
                    state = 8;
                    continue;
                }
                case 8: {
                    decoded[index] = value;
                    index = 10;
                    value = "";
                    state = 9;
                    continue;
                }
                case 9: {
                    decoded[index] = value;
                    index = 11;
                    value = "";
                    state = 10;
                    continue;
                }
                case 10: {
                    decoded[index] = value;
                    index = 12;
                    value = "";
                    state = 11;
                    continue;
                }
                case 11: {
                    decoded[index] = value;
                    index = 13;
                    value = "";
                    state = 12;
                    continue;
                }
                case 12: {
                    decoded[index] = value;
                    index = 14;
                    value = "";
                    state = 13;
                    continue;
                }
                case 13: {
                    decoded[index] = value;
                    index = 15;
                    value = "";
                    state = 14;
                    continue;
                }
                case 14: {
                    decoded[index] = value;
                    index = 16;
                    value = "";
                    state = 15;
                    continue;
                }
                case 15: {
                    decoded[index] = value;
                    index = 17;
                    value = "";
                    state = 16;
                    continue;
                }
                case 16: {
                    decoded[index] = value;
                    index = 18;
                    value = "";
                    state = 17;
                    continue;
                }
                case 17: {
                    decoded[index] = value;
                    index = 19;
                    value = "";
                    state = 18;
                    continue;
                }
                case 18: {
                    decoded[index] = value;
                    index = 20;
                    value = "";
                    state = 19;
                    continue;
                }
                case 19: {
                    decoded[index] = value;
                    index = 21;
                    value = "";
                    state = 20;
                    continue;
                }
                case 20: {
                    decoded[index] = value;
                    index = 22;
                    value = "";
                    state = 21;
                    continue;
                }
                case 21: {
                    decoded[index] = value;
                    index = 23;
                    value = "";
                    state = 22;
                    continue;
                }
                case 22: {
                    decoded[index] = value;
                    index = 24;
                    value = "";
                    state = 23;
                    continue;
                }
                case 23: {
                    decoded[index] = value;
                    index = 25;
                    value = "";
                    state = 24;
                    continue;
                }
                case 24: {
                    decoded[index] = value;
                    index = 26;
                    value = "";
                    state = 25;
                    continue;
                }
                case 25: {
                    decoded[index] = value;
                    break decode;
                }
                case 26: {
                    scenarioKey = value;
                    value = "";
                    state = 27;
                    continue;
                }
                case 27: {
                    scenarioName = value;
                    value = "";
                    state = -1;
                    continue;
                }
                default: {
                    decoded[index] = value;
                    index = 1;
                    value = "";
                    state = 0;
                    continue;
                }
            }
        }
        strings = decoded;
        SCENARIO_KEY = scenarioKey;
        SCENARIO_NAME = scenarioName;
    }
    /**
     * Public and mutable; only the four-argument constructor reads it.
     */
    public static boolean flag;

    public LicenceScenario2(BtsConnection connection, LicenceHandler listener, String licenceKey,
            long requestId) {
        this.connection = connection;
        this.listener = listener;
        this.licenceKey = licenceKey;
        this.requestId = requestId;
        // When flag is set, each construction inverts the global snapshotEnabled switch, so two
        // constructions in a row leave it as it was.
        if(flag) {
            try {
                CoreAssetFactory.snapshotEnabled = ! CoreAssetFactory.snapshotEnabled;
            } catch (IllegalStateException ex) {
                throw ex;
            }
        }
    }

    /**
     * Defaults to BTS and is passed into the LicenceRequest the task builds.
     */
    BtsMessage.DestinationType sourceType = BtsMessage.DestinationType.BTS;

    public LicenceScenario2(BtsConnection connection, LicenceHandler listener, String licenceKey,
            long requestId, BtsMessage.DestinationType sourceType) {
        // Delegates first, so the flag-driven toggle also runs for this constructor.
        this(connection, listener, licenceKey, requestId);
        this.sourceType = sourceType;
    }

    /**
     * Called by the task only in snapshot mode. The path is the configuration URL's file part
     * joined with DEFAULT_CONFIG_KEY separators and table entries.
     */
    final void loadLicences() {
        Element snapshotFile = FileUtil.parseXml(CoreAssetFactory.getConfigUrl().getFile() + CoreAssetFactory.DEFAULT_CONFIG_KEY + strings[7] + CoreAssetFactory.DEFAULT_CONFIG_KEY + strings[4] + strings[6]);

        // A missing or unparsable file yields null and takes the failure path: log, pause 200 ms,
        // report status 10.
        if (snapshotFile == null) {
            logger.error(strings[3]);
            try {
                // Any exception from the pause is swallowed so status 10 is still reported.
                AsyncTask.sleep(200);
            } catch (Exception ex) {
            }

            listener.reportStatus(10);
            return;
        }

        try {
            // Message id 0 is used because this path has no BTS scenario.
            LicenceMessage licenceMessage = new LicenceMessage(0, snapshotFile);
            Licence[] licences = licenceMessage.getLicences();
            listener.reportLicences(licences);
        } catch (Exception ex) {
            // Parsing errors in the licence data end in the same 200 ms pause and status 10 as a
            // missing file.
            logger.error(strings[5], ex);

            try {
                Thread.sleep(200L);
            } catch (Exception ex2) {
            }

            listener.reportStatus(10);
        }
    }

    @Override
    public void start() {
        try {
            // A second call before cleanup() resets the flag throws instead of starting a parallel
            // task.
            if (started) {
                throw new IllegalStateException(strings[0]);
            } else {

                // The scenario stays out of snapshot saving until the task receives licences and
                // adds it back.
                CoreAssetFactory.removeSnapshotListener(this);

                started = true;
                new ScenarioTask(this).start();
            }
        } catch (IllegalStateException ex) {
            throw ex;
        }
    }

    @Override
    public boolean cancel() {
        try {
            // Swapping the listener does not stop the task; the task keeps running but reports to
            // the new callback.
            listener = new ScenarioCallback(this);
            // The BTS scenario is interrupted only when a connection exists; true is returned
            // either way.
            if (connection != null) {
                logger.debug(strings[1]);
                connection.interruptScenario(scenarioId);
            }
            return true;
        } catch (IllegalStateException ex) {
            throw ex;
        }
    }

    /**
     * Always returns a one-element list naming this scenario's saving task.
     */
    public Collection getSavingTasks(SnapshotLevel snapshotLevel) {
        List names = new ArrayList();

        names.add(strings[2]);

        return names;
    }

    public boolean isLocalisationRequired() {
        return true;
    }

    /**
     * Returns at once; writeSnapshot runs on an AsyncTask and signals completion through the
     * context.
     */
    public void save(final String url, final SnapshotLevel level, final SnapshotContext context) {
        new AsyncTask() {
            protected Object doWork() {
                writeSnapshot(url, context);
                return null;
            }
        }.start();
    }

    private void writeSnapshot(final String configUrl, final SnapshotContext snapshotContext) {
        // The 7 and the DEFAULT_TIMEOUT start the saving task that the statuses 4 and 8 later
        // report on.
        snapshotContext.startTask(strings[25], 7, DEFAULT_TIMEOUT, isLocalisationRequired());
        String dirPath = configUrl + CoreAssetFactory.DEFAULT_CONFIG_KEY + strings[12];
        // The result of mkdir is ignored; an existing directory is fine.
        new File(dirPath).mkdir();
        // The file is written under the directory created above.
        String filePath = configUrl + CoreAssetFactory.DEFAULT_CONFIG_KEY + strings[17] + CoreAssetFactory.DEFAULT_CONFIG_KEY + strings[13] + strings[8];


        OutputStreamWriter writer=null;
        boolean written = false;

        try {
            // false truncates any existing file instead of appending.
            writer = new OutputStreamWriter(new FileOutputStream(new File(filePath), false));
            writer.write(content);
            written = true;
        } catch (IOException e) {
            snapshotContext.reportStatus(strings[18], 4, isLocalisationRequired());
            logger.error(strings[15]);

        } finally {
            // Closing in finally also covers a failed write. Status 8 is reported only if both the
            // write and the close succeed; a failure at either point reports status 4 instead.
            try {
                writer.close();
                if (written) {
                    snapshotContext.reportStatus(strings[16], 8, isLocalisationRequired());
                    logger.debug(strings[24]);
                }
            } catch (Exception ex) {

                snapshotContext.reportStatus(strings[22], 4, isLocalisationRequired());
                logger.error(strings[14]);

            }

        }

        // Called on success and failure alike, so the context always sees this saver finish.
        snapshotContext.savingFinished(this);
    }

    /**
     * Only reports cancellation to the context; a write already running is not stopped.
     */
    public void cancel(SnapshotContext snapshotContext) {
        snapshotContext.savingCancelled(this);
    }

    /**
     * Intentionally a no-op for this scenario.
     */
    public void stopProcess(int i) {
    }

    public BtsMessage.DestinationType getSourceType() {
        return sourceType;
    }

    public void setSourceType(BtsMessage.DestinationType sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Fixed saving priority passed to the snapshot framework.
     */
    public int getSavingPriority() {
        return 2;
    }

    public String getContent() {
        return content;
    }

}
