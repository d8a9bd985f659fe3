/*
 * Builds the request that opens a scenario on the BTS. It carries only the transaction id passed
 * to BtsMessage. describe() returns one fixed text set once when the class loads, so every
 * instance describes itself the same way.
 */
package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

import com.nokia.em.bts.rp.master.message.BtsMessage;

public class ScenarioCreateMessage extends BtsMessage {
    private static final String TEXT;

    // Decodes the message text.
    static {
        // Single-string form of the table loop: each character is XOR-ed once with a key picked by
        // position mod 5, and the result is then interned and stored.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
        // Length 1 goes straight to the XOR step. Other lengths check the end first, so processing
        // stops as soon as pos reaches limit.
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] work = buffer;
                int index = pos;
                while (true) {
                    char ch = work[index];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 4;
                            break;
                        case 1:
                            key = 30;
                            break;
                        case 2:
                            key = 107;
                            break;
                        case 3:
                            key = 56;
                            break;
                        default:
                            key = 1;
                            break;
                    }
                    work[index] = (char) (ch ^ key);
                    pos++;
                    if (limit != 0) {
                        break;
                    }
                    work = buffer;
                    index = limit;
                }
                state = 1;
                continue;
            }
            if (limit <= pos) {
                String value = new String(buffer).intern();
                // TEXT is assigned only here, once, just before the loop exits, which meets the
                // single-assignment rule for a static final field.
                TEXT = value;
                break;
            }
            state = 0;
        }
    }

    /**
     * The caller passes the scenario id from connection.createScenario(), which ties the reply
     * back to this request.
     */
    public ScenarioCreateMessage(int transactionId) {
        super(transactionId);
    }

    protected String describe() {
        return TEXT;
    }
}
