/*
 * Performs a LicenceScenario2 licence query on a background thread, reading the owner's fields and
 * writing its results back into them. In snapshot mode it only calls owner.loadLicences().
 * Otherwise it opens a BTS scenario, sends one LicenceRequest, waits for the reply, and turns the
 * message type into licences or a status code for the owner's listener. cleanup() deletes the BTS
 * scenario and clears owner.started, so the owner can be started again.
 */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.LicenceMessage;
import com.nokia.em.bts.coreasset.message.LicenceRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

class ScenarioTask extends AsyncTask {


    /**
     * The scenario whose connection, listener and fields this task reads and updates.
     */
    final LicenceScenario2 owner;
    private static final String[] strings;

    // decodes the XOR-masked string table, one literal per pass
    static {
        String[] decoded = new String[5];
        String value = "";
        int index = 0;
        // The first pass takes the default branch and fills slot 0. States 0 to 3 then fill slots
        // 1 to 4, and case 3 leaves the loop, so all five slots are set.
        int state = -1;

        decode:
        while (true) {
            char[] chars = value.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                char key;
                switch (pos % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 104;
                }
                chars[pos] ^= key;
            }
            value = new String(chars).intern();

            switch (state) {
            case 0:
                decoded[index] = value;
                index = 2;
                value = "";
                state = 1;
                continue;
            case 1:
                decoded[index] = value;
                index = 3;
                value = "";
                state = 2;
                continue;
            case 2:
                decoded[index] = value;
                index = 4;
                value = "";
                state = 3;
                continue;
            case 3:
                decoded[index] = value;
                break decode;
            default:
                decoded[index] = value;
                index = 1;
                value = "";
                state = 0;
                continue;
            }
        }
        strings = decoded;
    }

    ScenarioTask(LicenceScenario2 owner) {
        this.owner = owner;
    }

    /**
     * Returns true only when licences were delivered (from a file or from a type 36 reply); every
     * status path falls through to false.
     */
    protected Object doWork() {
        try {
            if (CoreAssetFactory.isSnapshotMode()) {
                owner.logger.debug(strings[3]);
                owner.loadLicences();

                return true;
            } else {
                try {
                    // Stored on the owner before sending, so cancel() can interrupt this scenario
                    // while the task waits.
                    owner.scenarioId = owner.connection.createScenario();
                    LicenceRequest request = new LicenceRequest(owner.scenarioId, owner.licenceKey, owner.requestId, owner.sourceType);
                    owner.connection.sendToBTS(request);
                    // Blocks for up to RESPONSE_TIMEOUT (120000 ms).
                    BtsMessage response = owner.connection.receiveFromBTS(owner.scenarioId, LicenceScenario2.RESPONSE_TIMEOUT);

                    // The scenario is deleted as soon as the wait ends, before the reply is
                    // examined; cleanup() deletes the same id again.
                    owner.connection.deleteScenario(owner.scenarioId);
                    if (response instanceof LicenceMessage) {
                        LicenceMessage message = (LicenceMessage) response;

                        int messageType = message.getMessageType();
                        if (messageType == 36) {
                            Licence[] licences = message.getLicences();
                            // Registering the owner as a snapshot listener is what makes this
                            // reply's text eligible for saving.
                            CoreAssetFactory.addSnapshotListener(owner);
                            owner.content = message.getText();
                            owner.listener.reportLicences(licences);

                            return true;
                        } else if (messageType == 77) {
                            owner.listener.reportStatus(1);
                        } else if (messageType == 78) {
                            owner.listener.reportStatus(2);
                        } else if (messageType == 83) {
                            owner.listener.reportStatus(8);
                        } else {
                            owner.logger.debug(strings[0] + messageType);
                            owner.listener.reportStatus(5);
                        }

                    } else {

                        // A null reply or a message of another class also reports status 5, with
                        // the received class logged.
                        owner.listener.reportStatus(5);
                        owner.logger.debug(strings[2] + (response == null ? null : response.getClass()) + strings[1]);
                    }

                } catch (Exception e) {

                    // Any failure in creating, sending, receiving or handling reports status 9 and
                    // makes doWork return false.
                    owner.logger.error(strings[4], e);
                    owner.listener.reportStatus(9);
                }
            }
        } catch (Exception ex) {
            throw ex;
        }

        return false;
    }




    @Override
    protected void cleanup() {

        // Uses whatever scenarioId the owner holds, which is 0 if createScenario was never
        // reached. Resetting started is what allows a later start().
        owner.connection.deleteScenario(owner.scenarioId);
        owner.started = false;
    }
}
