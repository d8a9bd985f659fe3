package com.nokia.em.bts.coreasset.scenario.antennamanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.AntennaCalibrationRequest;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;

import org.apache.log4j.Logger;

/**
 * Scenario that sends an antenna calibration request to the BTS and reports the response to the handler.
 *
 */
public class AntennaCalibrationScenario implements Scenario {
    /** Serial data sent with the calibration request.*/
    private Byte[] serialData = null;
    /** Offset sent with the calibration request.*/
    private Float offset = null;
    /** Connection object used to send data to BTS.*/
    BtsConnection connection;
    /** Handler.*/
    private ScenarioHandler handler;
    /** Indicates scenario execution state.*/
    boolean started = false;
    /** Logger.*/
    private Logger logger;
    /** Current scenario identification number.*/
    int scenarioId;
    /** Id of a Antenna.*/
    private int antennaId;
    /** Gain sent with the calibration request.*/
    private float gain;
    /** Azimuth sent with the calibration request.*/
    private float azimuth;
    /** Destination type of the scenario; defaults to BTS.*/
    private DestinationType target = DestinationType.BTS;
    /** Decoded text constants used for exception and log messages.*/
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            STRINGS[n] = decode(encoded[n]);
        }
    }

    /**
     * Decodes a text constant.
     * @param encoded encoded text.
     * @return decoded text.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 5) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 22;
                    break;
                case 3:
                    mask = 13;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Constructor for setting gain and azimuth.
     * @param connection connection.
     * @param handler handler.
     * @param antennaId id of antenna.
     * @param gain gain.
     * @param azimuth azimuth.
     */
    public AntennaCalibrationScenario(BtsConnection connection, ScenarioHandler handler, int antennaId, float gain, float azimuth) {
        this(connection, handler, antennaId);
        this.gain = gain;
        this.azimuth = azimuth;
    }

    /**
     * Constructor for setting gain and azimuth.
     * @param connection connection.
     * @param handler handler.
     * @param antennaId id of antenna.
     * @param gain gain.
     * @param azimuth azimuth.
     * @param target destination type.
     */
    public AntennaCalibrationScenario(BtsConnection connection, ScenarioHandler handler, int antennaId, float gain, float azimuth, DestinationType target) {
        this(connection, handler, antennaId, gain, azimuth);
        this.target = target;
    }

    /**
     * Constructor for setting offset value.
     * @param connection connection.
     * @param handler handler.
     * @param antennaId id of antenna.
     * @param offset offset to set.
     * @param serialData data byte array to set.
     */
    public AntennaCalibrationScenario(BtsConnection connection, ScenarioHandler handler, int antennaId, Float offset, Byte[] serialData) {
        this(connection, handler, antennaId);
        this.offset = offset;
        this.serialData = serialData;
    }

    /**
     * Constructor for setting offset value.
     * @param connection connection.
     * @param handler handler.
     * @param antennaId id of antenna.
     * @param offset offset to set.
     * @param serialData data byte array to set.
     * @param target destination type.
     */
    public AntennaCalibrationScenario(BtsConnection connection, ScenarioHandler handler, int antennaId, Float offset, Byte[] serialData, DestinationType target) {
        this(connection, handler, antennaId, offset, serialData);
        this.offset = offset;
        this.target = target;
    }

    /**
     * Private constructor to initialise common values..
     * @param connection connection.
     * @param handler handler.
     * @param antennaId id of antenna.
     */
    private AntennaCalibrationScenario(BtsConnection connection, ScenarioHandler handler, int antennaId) {
        this.logger = Logger.getLogger(this.getClass());
        this.connection = connection;
        this.handler = handler;
        this.antennaId = antennaId;
    }

    @Override
    public void start() {
        if (this.started) {
            throw new IllegalStateException(STRINGS[0]);
        }
        this.started = true;

        new ScenarioWorker(this).start();
    }

    /**
     * Sends the calibration request and reports the BTS response to the handler.
     * @return true in snapshot mode, false otherwise.
     */
    protected Object execute() {
        if (CoreAssetFactory.isSnapshotMode()) {
            logger.debug(STRINGS[1]);
            this.handler.reportResult(85);
            return true;
        }

        this.scenarioId = this.connection.createScenario();
        AntennaCalibrationRequest request = new AntennaCalibrationRequest(scenarioId, this.antennaId, this.offset,
                this.serialData, this.gain, this.azimuth);

        this.connection.sendToBTS(request);

        BtsMessage response = this.connection.receiveFromBTS(this.scenarioId, 60000L);

        if (response instanceof ErrorMessage) {
            ErrorMessage errMsg = (ErrorMessage) response;

            if (!errMsg.isSuccess()) {
                logger.debug(STRINGS[3] + errMsg.getErrorText());
                this.handler.reportResult(errMsg.getErrorCode());
                return false;
            }

            logger.debug(STRINGS[5]);
            this.handler.reportAborted();
            if (!AbstractSettings.debugEnabled) {
                return false;
            }

        }

        if (response instanceof RejectMessage) {
            logger.debug(STRINGS[4]);
            this.handler.reportResult(68);
            return false;
        }

        logger.debug(STRINGS[2]);
        this.handler.reportResult(28);
        return false;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    /**
     * Returns the destination type.
     * @return destination type.
     */
    public DestinationType getTarget() {
        return this.target;
    }

    /**
     * Sets the destination type.
     * @param target destination type.
     */
    public void setTarget(DestinationType target) {
        this.target = target;
    }


}
