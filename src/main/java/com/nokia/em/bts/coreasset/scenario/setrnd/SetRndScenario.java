/*
 * Runs one create-scenario exchange with the BTS and reports the outcome to an RndListener as
 * numeric status codes. execute() gets a scenario id, sends a CreateScenarioMessage built from the
 * inherited stop command, destination type and id list, then maps the single reply to reportStatus
 * calls. In snapshot mode it reports 85 without contacting the BTS. Log texts come from a table
 * decoded once at class load.
 */
package com.nokia.em.bts.coreasset.scenario.setrnd;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.CreateScenarioMessage;
import com.nokia.em.bts.coreasset.message.ScenarioIdResponse;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.TechLogScenario2;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.message.RejectMessage;

import java.util.List;

public class SetRndScenario extends TechLogScenario2 {
    /**
     * Receives every status code the scenario produces; execute() calls it on every path, so it
     * must not be null.
     */
    private RndListener callback;

    public SetRndScenario(BtsConnection con, RndListener callback, String stopCmd) {
        super(con, stopCmd);
        this.callback = callback;
    }

    public SetRndScenario(BtsConnection connection, RndListener callback, String stopCmd, DestinationType dest) {
        this(connection, callback, stopCmd);
        this.destinationType = dest;
    }

    /**
     * The parameter order here puts destinationType before stopCmd, the reverse of the
     * four-argument constructor it delegates to.
     */
    public SetRndScenario(BtsConnection connection, RndListener callback,
            DestinationType destinationType, String stopCmd, List<Integer> ids) {
        this(connection, callback, stopCmd, destinationType);
        this.ids = ids;
    }

    @Override
    protected Object execute() {
        // Read once, so a change to SetRndSettings.enabled during the exchange does not change
        // which branches run.
        boolean enabled = SetRndSettings.enabled;
        log.debug(MESSAGES[5]);
        if (CoreAssetFactory.isSnapshotMode()) {
            log.debug(MESSAGES[0]);
            callback.reportStatus(85);
            return true;
        }

        // Get a scenario id for this activity
        int scnId = this.connection.createScenario();

        // Send the CreateScenario command message to BTS
        BtsMessage msg = new CreateScenarioMessage(scnId, this.stopCmd, this.destinationType, this.ids);
        this.connection.sendToBTS(msg);

        // Wait for a response from the BTS, Scenario Id Response or Reject
        // message
        // No response is received during 60 seconds, scenario is failed
        msg = this.connection.receiveFromBTS(scnId, 60000);

        if (msg instanceof ScenarioIdResponse) {
            ScenarioIdResponse response = (ScenarioIdResponse) msg;
            log.debug(MESSAGES[3]);

            callback.reportStatus(response.getResultCode());
            // With enabled false the run ends here after the result code. With enabled true the
            // snapshot flag is flipped and control continues into the checks below, where the else
            // branch also reports 28.
            if (enabled) {
                CoreAssetFactory.snapshotEnabled = !CoreAssetFactory.snapshotEnabled;
            } else {
                log.debug(MESSAGES[4]);
                return true;
            }
        }

        if (msg instanceof RejectMessage) {
            log.debug(MESSAGES[2]);
            callback.reportStatus(68);
            if (enabled) {
                log.debug(MESSAGES[1]);
                callback.reportStatus(28);
            }
        } else {
            log.debug(MESSAGES[1]);
            callback.reportStatus(28);
        }

        log.debug(MESSAGES[4]);
        return true;
    }

    private static final String[] MESSAGES;

    static {
        String[] encoded = { "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        MESSAGES = decoded;
    }

    // XOR-decodes a string with a five-character key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key cycles by position modulo 5, so index 7 uses the same key as index 2.
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // intern() returns the pooled instance, so equal decoded texts share one String.
        return new String(chars).intern();
    }
}
