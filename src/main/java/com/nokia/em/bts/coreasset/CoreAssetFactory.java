package com.nokia.em.bts.coreasset;

import com.nokia.em.bts.coreasset.ascu.AntennaClient;
import com.nokia.em.bts.coreasset.ascu.AntennaRpcClient;
import com.nokia.em.bts.coreasset.commissioning.Commissioning;
import com.nokia.em.bts.coreasset.commissioning.CommissioningController;
import com.nokia.em.bts.coreasset.configuration.BTSConfigurationManagerImpl;
import com.nokia.em.bts.coreasset.configuration.ConfigurationSettings;
import com.nokia.em.bts.coreasset.configuration.ConfigurationOwner;
import com.nokia.em.bts.coreasset.message.CoreMessageFactory;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.alarm.Alarm;
import com.nokia.em.bts.rp.master.alarm.AlarmImpl;
import com.nokia.em.bts.rp.master.MasterServices;
import com.nokia.em.bts.rp.master.RatType;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.SnapshotBTSConnectionImpl;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.security.SecurityManager;
import com.nokia.em.bts.rp.master.security.SecurityManagerImpl;
import com.nokia.em.bts.rp.master.snapshot.Snapshot;
import com.nokia.em.bts.rp.master.snapshot.SnapshotSavable;
import com.nokia.em.bts.rp.master.time.TimeListener;
import com.nokia.em.bts.rp.master.time.TimeService;
import com.nokia.em.poseidon.PoseidonRuntime;
import com.nokia.em.poseidon.comm.ftp.FtpService;
import com.nokia.em.poseidon.services.certificate.CertificateService;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

/**
 * Factory for creating core assets objects.
 * 
 */
public class CoreAssetFactory {

    /**
     * Default timeout.
     */
    public static final int DEFAULT_TIMEOUT_MS = 10;

    /**
     * Default retry count.
     */
    public static final int DEFAULT_RETRY_COUNT = 20;

    /**
     * Max retry count.
     */
    public static final int MAX_RETRY_COUNT = 50;

    /**
     * No value int constant.
     */
    public static final int NO_VALUE = -1;

    /**
     * Certificate key.
     */
    public static final String CERTIFICATE_KEY;

    /**
     * Config key.
     */
    public static final String CONFIG_KEY;

    /**
     * No float value constant.
     */
    public static final float NO_FLOAT_VALUE = -1F;

    /**
     * No long value constant.
     */
    public static final long NO_LONG_VALUE = -1L;

    /**
     * Empty text constant.
     */
    public static final String EMPTY_TEXT = "";

    /**
     * Empty name constant.
     */
    public static final String EMPTY_NAME = "";

    /**
     * Decoded string literals used by this class.
     */
    private static final String[] STRINGS;

    static {
        CONFIG_KEY = decode("");
        CERTIFICATE_KEY = decode("");
        STRINGS = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode("") };
    }

    /**
     * The default configuration key.
     */
    public static final String DEFAULT_CONFIG_KEY = MasterServices.DEFAULT_CONFIG_KEY;

    /**
     * Config managers by RAT type.
     */
    public static Map<RatType, ConfigurationOwner> configManagers = Collections.synchronizedMap(new HashMap<RatType, ConfigurationOwner>());

    /**
     * The scenario.
     */
    private static volatile ScenarioFiles scenario;

    /**
     * See {@link Logger}
     */
    private static final Logger log = Logger.getLogger(CoreAssetFactory.class);
    public static boolean snapshotEnabled;

    /**
     * Hide the constructor.
     */
    private CoreAssetFactory() {

    }

    /**
     * Decodes an encoded string literal by XOR-ing each character with a
     * repeating five-value key.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Sets the snapshot mode.
     * @param snapshot
     *            true if Snapshot mode is enabled for LTE , false otherwise
     */

    public static void setSnapshotEnabled(final boolean snapshot) {
        MasterServices.setSnapshotEnabled(snapshot);
    }

    /**
     * Tells whether snapshot mode is enabled.
     * @return true if Snapshot mode is enabled for LTE , else false
     */
    public static boolean isSnapshotEnabled() {
        return MasterServices.isSnapshotEnabled();
    }

    /**
     * Sets the snapshot.
     * @param sn
     *            snapshot for a class that implements the {@link Snapshot}
     *            interface
     */
    public static void setSnapshot(final Snapshot sn) {
        MasterServices.setSnapshot(sn);
    }

    /**
     * See {@link AlarmImpl}
     * @return {@link Alarm}
     * @param connection
     *            BTS connection
     */
    public static Alarm createAlarm(BtsConnection connection) {
        log.debug(STRINGS[10]);
        return new AlarmImpl(connection);
    }

    public static Alarm createAlarmForMessage(BtsConnection connection, DestinationType type) {
        log.debug(STRINGS[1]);
        return new AlarmImpl(connection, type);
    }

    public static Set<Alarm> createAlarmsForAllMessages(BtsConnection connection) {
        boolean snapshot = ConfigurationSettings.flag;
        log.debug(STRINGS[18]);
        Set<Alarm> alarms = new CopyOnWriteArraySet<Alarm>();
        for (DestinationType destinationType : DestinationType.values()) {
            alarms.add(new AlarmImpl(connection, destinationType));
        }
        if (snapshotEnabled) {
            ConfigurationSettings.flag = !snapshot;
        }
        return alarms;
    }

    public static Set<Scenario> createScenariosForAllMessages(BtsConnection connection) {
        boolean snapshot = ConfigurationSettings.flag;
        log.debug(STRINGS[13]);
        Set<Scenario> scenarios = new CopyOnWriteArraySet<Scenario>();
        if (snapshot) {
            snapshotEnabled = !snapshotEnabled;
        }
        for (DestinationType destinationType : DestinationType.values()) {
            scenarios.add(new ScenarioFiles(connection, destinationType));
        }
        return scenarios;
    }

    /**
     * See {@link AlarmImpl}
     * @return {@link Alarm}
     */
    public static Alarm createDefaultAlarm() {
        log.debug(STRINGS[19]);
        return new AlarmImpl();
    }

    /**
     * See {@link SecurityManagerImpl}
     * @return {@link SecurityManager}
     * @param connection
     *            BtsConnection
     */
    public static SecurityManager createSecurityManager(BtsConnection connection) {
        log.debug(STRINGS[6]);
        return new SecurityManagerImpl(connection);
    }

    /**
     * See {@link BTSConfigurationManagerImpl}
     * @return {@link ConfigurationOwner}
     * @param connection
     *            BtsConnection
     * @param listener
     *            {@link TimeListener}
     */
    public static ConfigurationOwner createConfigurationManager(BtsConnection connection,
            TimeListener listener) {
        log.debug(STRINGS[14]);
        return new BTSConfigurationManagerImpl(connection, listener);
    }

    /**
     * See {@link BTSConfigurationManagerImpl}
     * @param connection
     *            BTS connection
     * @param listener
     *            {@link TimeListener}
     * @param ratType
     *            the rat Type
     * @return {@link ConfigurationOwner}
     */
    public static ConfigurationOwner createConfigurationManagerFor(BtsConnection connection,
            TimeListener listener, RatType ratType) {
        log.debug(STRINGS[2]);
        if (configManagers.get(ratType) == null) {
            BTSConfigurationManagerImpl nManager = new BTSConfigurationManagerImpl(connection,
                    listener, ratType);
            configManagers.put(ratType, nManager);
        }
        return configManagers.get(ratType);
    }

    /**
     * Time service.
     * @return {@link TimeService}
     */
    public static TimeService getTimeService() {
        return (MasterServices.getTimeService());
    }

    /**
     * @param connection
     *            is a BTS connection
     * @return {@link Scenario}
     */
    public static Scenario getScenario(BtsConnection connection) {
        if (scenario == null) {
            log.debug(STRINGS[12]);
            scenario = new ScenarioFiles(connection);
            if (ConfigurationSettings.flag) {
                log.debug(STRINGS[11]);
                scenario.setConnection(connection);
            }
        } else {
            log.debug(STRINGS[11]);
            scenario.setConnection(connection);
        }

        return scenario;
    }

    /**
     * Scenario for message.
     * @param connection
     *            is a BTS connection
     * @param type
     *            Destination type
     * @return {@link Scenario}
     */
    public static Scenario getScenarioForMessage(BtsConnection connection, DestinationType type) {
        if (scenario == null) {
            log.debug(STRINGS[9]);
            scenario = new ScenarioFiles(connection, type);
            if (ConfigurationSettings.flag) {
                log.debug(STRINGS[8]);
                scenario.setConnection(connection);
            }
        } else {
            log.debug(STRINGS[8]);
            scenario.setConnection(connection);
        }

        return scenario;
    }

    /**
     * @return the BTS connection
     */
    public static BtsConnection createBtsConnection() {
        BtsConnection connection = MasterServices.createConnection(false);
        connection.addMessageFactory(new CoreMessageFactory());
        return connection;
    }

    /**
     * Opens a BTS connection.
     * @param listener
     *          is a time listener
     * @return the BTS connection
     */
    public static BtsConnection createConnection(TimeListener listener) {

        return openConnection(listener, false);

    }

    /**
     * Open Connection.
     * @param listener
     *            is a time listener
     * @param physical
     *            connection
     * @return the BTS connection
     */
    public static BtsConnection openConnection(TimeListener listener, boolean physical) {
        if (isSnapshotMode()) {
            log.debug(STRINGS[17]);
            SnapshotBTSConnectionImpl snapshotConnection = new SnapshotBTSConnectionImpl(listener);
            snapshotConnection.start();
            return snapshotConnection;
        } else {
            log.debug(STRINGS[15]);
            BTSConnectionImpl connection = (BTSConnectionImpl) PoseidonRuntime.getInstance()
                    .getService(BTSConnectionImpl.class);
            if (connection == null) {
                connection = new BTSConnectionImpl(listener, physical);
                connection.addMessageFactory(new CoreMessageFactory());
                PoseidonRuntime.getInstance().registerService(connection,
                        STRINGS[16], false);
            }
            connection.addTimeZoneChangeListener(listener);
            connection.start();
            return connection;
        }
    }

    /**
     * @return {@link AntennaClient}
     */
    public static AntennaClient createAscuService() {
        log.debug(STRINGS[0]);
        return new AntennaRpcClient();
    }

    /**
     * @param connection
     *            is used to create {@link CommissioningController}
     * @return {@link Commissioning}
     */
    public static Commissioning createCommissioning(BtsConnection connection) {
        log.debug(STRINGS[7]);
        return new CommissioningController(connection);
    }

    /**
     * Return the version of the asset.
     * @return String of the version
     */
    public static String getVersion() {
        String temp;
        try {
            temp = CoreAssetFactory.class.getPackage().getImplementationVersion();
            if (temp != null) {
                return temp;
            }

        } catch (Exception e) {
            log.error(STRINGS[4], e);
        }

        return STRINGS[5];
    }

    public static FtpService getFtpService() {
        return MasterServices.getFtpService();
    }

    public static void setFtpService(FtpService nService) {
        MasterServices.setFtpService(nService);
    }

    public static CertificateService getCertificateService() {
        if (PoseidonRuntime.getInstance().getConfiguration().getBoolean(STRINGS[3])) {
            return null;
        } else {
            return (CertificateService) PoseidonRuntime.getInstance()
                    .getService(CertificateService.class);
        }
    }

    public static void addSnapshotListener(SnapshotSavable listener) {
        MasterServices.addSnapshotListener(listener);
    }

    public static void removeSnapshotListener(SnapshotSavable listener) {
        MasterServices.removeSnapshotListener(listener);
    }

    public static void resetBts() {
        MasterServices.resetBts();
    }

    public static boolean isSnapshotMode() {
        return MasterServices.isSnapshotMode();
    }

    public static URL getConfigUrl() {
        return MasterServices.getConfigUrl();
    }
}
