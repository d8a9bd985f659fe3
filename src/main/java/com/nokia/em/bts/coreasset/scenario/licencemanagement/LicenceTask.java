/*
 * Performs one licence request off the caller's thread. doWork creates a scenario, sends a
 * LicenceRequestMessage with the licence id and target, waits for the reply and maps the reply's
 * mode to a handler report. cleanup deletes the scenario and clears the owning scenario's started
 * flag so it can be started again. LicenceFlags.flag controls whether a recognised failure mode
 * returns at once or also falls into the generic failure reports.
 */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.LicenceRequestMessage;
import com.nokia.em.bts.coreasset.message.ModeNodeParser;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

class LicenceTask
    extends AsyncTask
{

    LicenceTask(LicenceScenario coreAssetLicenceRequestScenario)
    {
        // -1 marks that no scenario exists yet; if cleanup runs after the snapshot branch, it
        // passes -1 to deleteScenario.
        scenarioId = -1;
        licenceScenario = coreAssetLicenceRequestScenario;
    }

    protected Object doWork()
    {
        boolean flag = LicenceFlags.flag;
        // In snapshot mode, failure code 10 is reported without contacting the BTS, yet true is
        // returned.
        if(CoreAssetFactory.isSnapshotMode())
        {
            licenceScenario.logger.debug(MESSAGES[4]);
            licenceScenario.handler.reportFailure(licenceScenario.licenceId, 10);
            Boolean boolean1 = Boolean.valueOf(true);
            return boolean1;
        }
        scenarioId = licenceScenario.connection.createScenario();
        LicenceRequestMessage licenceRequestMessage = new LicenceRequestMessage(scenarioId, licenceScenario.licenceId, licenceScenario.target);
        licenceScenario.connection.sendToBTS(licenceRequestMessage);
        // Unlike the hardware scenario, no timeout is passed here.
        BtsMessage m = licenceScenario.connection.receiveFromBTS(scenarioId);
        // Only a ModeNodeParser reply carries a mode; any other reply, including null, takes the
        // else branch and reports code 5.
        if (m instanceof ModeNodeParser) {
            ModeNodeParser n = (ModeNodeParser) m;
            int mode = n.getMode();
            // Mode 36 is the only reply treated as success.
            if (mode == 36) {
                licenceScenario.logger.debug(MESSAGES[1]);
                licenceScenario.handler.reportSuccess(licenceScenario.licenceId);
                return Boolean.valueOf(true);
            }
            if (mode == 82) {
                licenceScenario.logger.debug(MESSAGES[0]);
                licenceScenario.handler.reportFailure(licenceScenario.licenceId, 7);
                // With the flag set, this does not return, so with mode 82 the handler gets code
                // 7, then code 5 below, then code 5 again.
                if (!flag) {
                    return false;
                }
            }
            // Mode 77 reports code 1; with the flag set, it also falls through to the code 5
            // reports.
            if (mode == 77) {
                licenceScenario.logger.debug(MESSAGES[3]);
                licenceScenario.handler.reportFailure(licenceScenario.licenceId, 1);
                if (!flag) {
                    return false;
                }
            }
            licenceScenario.logger.error(MESSAGES[5]);
            licenceScenario.handler.reportFailure(licenceScenario.licenceId, 5);
            // With the flag set, a second failure with code 5 follows the first one.
            if (flag) {
                licenceScenario.logger.error(MESSAGES[2]);
                licenceScenario.handler.reportFailure(licenceScenario.licenceId, 5);
            }
        }
        else{
            licenceScenario.logger.error(MESSAGES[2]);
            licenceScenario.handler.reportFailure(licenceScenario.licenceId, 5);
        }
        return false;
    }

    @Override
    protected void cleanup()
    {
        // Deletes the scenario created in doWork and clears started on the owning scenario.
        licenceScenario.connection.deleteScenario(scenarioId);
        licenceScenario.started = false;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while(i < chars.length)
        {
            int mask;
            switch(i % 5)
            {
            case 0:
                mask = 6;
                break;
            case 1:
                mask = 38;
                break;
            case 2:
                mask = 96;
                break;
            case 3:
                mask = 101;
                break;
            default:
                mask = 50;
                break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    int scenarioId;
    /**
     * A back-reference through which every field of the owning scenario is read and started is
     * reset.
     */
    final LicenceScenario licenceScenario;
    private static final String[] MESSAGES = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
}
