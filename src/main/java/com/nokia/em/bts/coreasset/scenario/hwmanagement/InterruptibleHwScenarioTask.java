/*
 * Runs the command exchange for an InterruptibleHwScenario and reports the outcome to the owner's
 * handler. doWork creates a scenario, sends a HwCommandMessage with the owner's enabled flag and
 * type, and waits for the reply without a timeout argument. Then it maps the reply to a handler
 * call. A null reply after the owner's cancel set interruptRequested is reported to no one.
 * cleanup deletes the scenario and clears owner.running, which lets owner.start run again.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.HwCommandMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

class InterruptibleHwScenarioTask extends AsyncTask{
    /**
     * The owner's package-private fields are read and written directly, so scenarioId set here is
     * the id owner.cancel passes to interruptScenario.
     */
    final InterruptibleHwScenario owner;

    /** Encoded log texts. */
    private static final String[] TEXTS;

    static {
        // Same decoding as in the owner classes with masks 57, 4, 75, 17, 127; position 3 gives 3
        // % 5 = 3, so mask 17.
        String[] encoded = { "", "", "", "", "", "" };
        TEXTS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            TEXTS[index] = new String(chars).intern();
        }
    }

    InterruptibleHwScenarioTask(InterruptibleHwScenario ihwscenario) {
        owner = ihwscenario;
    }

    /**
     * Always returns null; the result reaches owner.scenarioHandler through onSuccess or onResult.
     */
    protected Object doWork() {
        if (CoreAssetFactory.isSnapshotMode()) { 
            owner.logger.debug(TEXTS[5]); 
            owner.scenarioHandler.onResult(85); 
            return null; 
        }

            // Stored on the owner before the send, so a cancel during the wait interrupts this
            // scenario id.
            owner.scenarioId = owner.connection.createScenario();
            // create and send command request
            HwCommandMessage req = new HwCommandMessage(owner.scenarioId,
                owner.enabled, owner.type);
            owner.connection.sendToBTS(req);

            // wait for response
            final BtsMessage response = owner.connection.receiveFromBTS(owner.scenarioId);

            if (response instanceof ErrorMessage) {
                ErrorMessage errMsg = (ErrorMessage)response;

                if (errMsg.isSuccess()) {
                    owner.logger.debug(TEXTS[3]);
                    
                    owner.scenarioHandler.onSuccess();
                    return null;
                } else {
                    int errorCode = errMsg.getErrorCode();
                    // The BTS error code is appended to the debug text and also passed to the
                    // handler.
                    owner.logger.debug(TEXTS[4] + errorCode);
                    owner.scenarioHandler.onResult(errorCode);
                    return null;
                }
            }

            // A null reply after an interrupt request ends with no handler call; a null reply
            // without one maps to 87.
            if (response == null) {
                // Timeout case.
                if (owner.interruptRequested) {
                    owner.logger.debug(TEXTS[1]); 
                    return null;
                }

                owner.logger.debug(TEXTS[0]); 
                owner.scenarioHandler.onResult(87);
                return null;
            } else {
                // Any other message type is logged at error level and mapped to 28.
                owner.logger.error(TEXTS[2]); 
                owner.scenarioHandler.onResult(28);
            }

        return null;
    }

    @Override
    protected void cleanup() {
        // The scenario is deleted here rather than in doWork, and running is cleared so start can
        // be called again; start also resets interruptRequested.
        owner.connection.deleteScenario(owner.scenarioId);
        owner.running = false; // Set scenario flag to not running
    }

}
