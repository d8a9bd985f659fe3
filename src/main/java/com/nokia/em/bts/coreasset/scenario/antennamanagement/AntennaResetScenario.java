package com.nokia.em.bts.coreasset.scenario.antennamanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.AntennaAckMessage;
import com.nokia.em.bts.coreasset.message.AntennaResetRequest;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;

import org.apache.log4j.Logger;

/**
 * Scenario that sends an antenna reset request to the BTS and reports the response to the handler.
 */
public class AntennaResetScenario implements Scenario {
    /** Connection object.*/
    BtsConnection connection;
    /** Scenario handler object.*/
    private ScenarioHandler handler;
    /** Indicator set to true when scenario has been started.*/
    boolean started = false;
    /** Logging class.*/
    private Logger logger;
    /**  Current scenario id.*/
    int scenarioId;
    /** Reset mode sent with the request, chosen from the type given to the constructor.*/
    private String mode;
    /** Angle sent with the reset request.*/
    private float angle;
    /** Antenna id.*/
    private int antennaId;
    /** Destination type sent with the reset request; defaults to BTS.*/
    private DestinationType target = DestinationType.BTS;
    /** Mode constant decoded at class load.*/
    private static final String TILT_MODE;
    /** Mode constant decoded at class load.*/
    private static final String POWER_MODE;
    /** Decoded text constants used for modes, exception and log messages.*/
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        TILT_MODE = decode(encoded[0]);
        POWER_MODE = decode(encoded[1]);
        STRINGS = new String[encoded.length - 2];
        for (int n = 0; n < STRINGS.length; n++) {
            STRINGS[n] = decode(encoded[n + 2]);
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
                    mask = 41;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 86;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }


    /**
     * Creates scenario for resetting settings.
     * @param connection connection.
     * @param handler errors handler.
     * @param antennaId antenna id.
     * @param type type selecting the reset mode (0 or 1).
     * @param angle angle sent with the request.
     */
    public AntennaResetScenario(BtsConnection connection, ScenarioHandler handler, int antennaId, int type, float angle) {
        this.mode = STRINGS[6];
        this.logger = Logger.getLogger(this.getClass());
        this.connection = connection;
        this.handler = handler;
        this.antennaId = antennaId;

        if (type == 1) {
            this.mode = STRINGS[7];
            if (AbstractSettings.debugEnabled) {
                CoreAssetFactory.snapshotEnabled = !CoreAssetFactory.snapshotEnabled;
            }
        }

        if (type == 0) {
            this.mode = STRINGS[5];
        }

        this.angle = angle;
    }

    /**
     * Creates scenario for resetting settings.
     * @param connection connection.
     * @param handler errors handler.
     * @param antennaId antenna id.
     * @param type type selecting the reset mode (0 or 1).
     * @param angle angle sent with the request.
     * @param target destination type.
     */
    public AntennaResetScenario(BtsConnection connection, ScenarioHandler handler, int antennaId, int type, float angle, DestinationType target) {
        this(connection, handler, antennaId, type, angle);
        this.target = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        if (this.started) {
            throw new IllegalStateException(STRINGS[1]);
        }

        if (STRINGS[3].equals(this.mode) || STRINGS[4].equals(this.mode)) {
            this.started = true;

            new ResetWorker(this).start();
        } else {
            this.logger.warn(STRINGS[2]);
            throw new IllegalStateException(STRINGS[0]);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean cancel() {
        return true;
    }

    /**
     * Sends the reset request and reports the BTS response to the handler.
     * @return true in snapshot mode, false otherwise.
     */
    protected Object execute() {
        boolean snapshotMode = AbstractSettings.debugEnabled;

        if (CoreAssetFactory.isSnapshotMode()) {
            this.logger.debug(STRINGS[10]);
            this.handler.reportResult(85);
            return true;
        }

        this.scenarioId = this.connection.createScenario();

        AntennaResetRequest req = new AntennaResetRequest(this.scenarioId, this.antennaId, this.mode, this.angle, this.target);
        this.connection.sendToBTS(req);

        BtsMessage msg = this.connection.receiveFromBTS(this.scenarioId, 60000L);

        if (msg instanceof ErrorMessage) {
            ErrorMessage emsg = (ErrorMessage) msg;

            if (!emsg.isSuccess()) {
                this.logger.debug(STRINGS[11] + emsg.getErrorCode());
                this.handler.reportResult(emsg.getErrorCode());
                return false;
            }

            this.logger.debug(STRINGS[9]);
            this.handler.reportAborted();
            if (!snapshotMode) {
                return false;
            }
        }

        if (msg instanceof AntennaAckMessage) {
            this.logger.debug(STRINGS[8]);
            this.handler.reportResult(40);
            if (!snapshotMode) {
                return false;
            }
        }

        if (msg instanceof RejectMessage) {
            this.logger.debug(STRINGS[13]);
            this.handler.reportResult(68);
            return false;
        }

        this.logger.debug(STRINGS[12]);
        this.handler.reportResult(28);
        return false;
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
