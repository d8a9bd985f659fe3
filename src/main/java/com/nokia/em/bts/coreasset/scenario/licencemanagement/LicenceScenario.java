/*
 * Holds the inputs of a licence request for one licence id and runs it by starting a LicenceTask.
 * The task reads the connection, handler, logger, target and started fields directly. started
 * guards against a second start until the task's cleanup clears it.
 */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import org.apache.log4j.Logger;

public class LicenceScenario implements Scenario{
    public LicenceScenario(BtsConnection connection, LicenceHandler handler, String licenceId
    )
    {
        this.logger = Logger.getLogger(getClass());
        this.connection = connection;
        this.handler = handler;
        this.licenceId = licenceId;
    }
    public LicenceScenario(BtsConnection connection, LicenceHandler handler, String licenceId, BtsMessage.DestinationType target
    )
    {
        this(connection, handler, licenceId);
        this.target = target;
    }

    /**
     * Package-private so LicenceTask can read these fields and reset started.
     */
    String licenceId;
    BtsConnection connection;
    LicenceHandler handler;
    boolean started = false;
    Logger logger;
    BtsMessage.DestinationType target;
    {
        target = BtsMessage.DestinationType.BTS;
    }
    private static final String MESSAGE = decode("");

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        // Same scheme as the other decode methods, but with this class's own five masks.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 50;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public void start() {
        if(started)
        {
            throw new IllegalStateException(MESSAGE);
        }
        // Set before the task starts, so a second start throws until LicenceTask.cleanup resets
        // it.
        started = true;
        (new LicenceTask(this)).start();
    }

    @Override
    public boolean cancel() {
        // Reports true without stopping a running LicenceTask.
        return true;
    }

    public BtsMessage.DestinationType getTarget() {
        return target;
    }

    public void setTarget(BtsMessage.DestinationType target) {
        this.target = target;
    }
}
