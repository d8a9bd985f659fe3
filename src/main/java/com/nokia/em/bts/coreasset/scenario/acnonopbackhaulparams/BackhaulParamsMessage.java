/*
 * Builds the outgoing request that carries a backhaul configuration to the BTS. The constructor
 * passes the transaction id to BtsMessage and keeps the config. describe() wraps the config's XML
 * between two fixed text pieces taken from a static table. That table is filled once when the
 * class loads, so describe() indexes it without any checks.
 */
package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

import com.nokia.em.bts.rp.master.message.BtsMessage;

public class BackhaulParamsMessage extends BtsMessage {
    /**
     * Config whose toXml() output forms the body of describe(); it is not checked here, so a null
     * config makes describe() throw NullPointerException.
     */
    private BackhaulConfig backhaulParams;
    /**
     * Two fixed pieces: index 1 is written before the XML and index 0 after it. The field is
     * assigned only at the very end of the static block.
     */
    private static final String[] TEMPLATE;

    // Decodes the string table.
    static {
        // Fills the table as a two-step chain. Step -1 fills slot 0 and then moves on to slot 1
        // with step 0; step 0 fills slot 1 and publishes the array.
        String[] strings = new String[2];
        String[] target = strings;
        int slot = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // A one-character input goes straight to the XOR step. Any other length first runs the
            // end check and then alternates between that check and one XOR per pass, so each
            // character is changed exactly once.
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
                        // The key cycles through five values by position; for example, character 7
                        // uses the key for 7 % 5 = 2.
                        switch (pos % 5) {
                            case 0:
                                key = 116;
                                break;
                            case 1:
                                key = 127;
                                break;
                            case 2:
                                key = 56;
                                break;
                            case 3:
                                key = 117;
                                break;
                            default:
                                key = 105;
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
                // Once pos reaches limit, the step number held in current decides which slot gets
                // the interned string and what runs next.
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            // The array is published only after its last slot is written, so the
                            // static final field is assigned exactly once.
                            TEMPLATE = strings;
                            break outer;
                        default:
                            target[slot] = value;
                            target = strings;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * The transaction id goes to BtsMessage, and the config reference is stored as given.
     */
    public BackhaulParamsMessage(int transactionId, BackhaulConfig backhaulParams) {
        super(transactionId);
        this.backhaulParams = backhaulParams;
    }

    /**
     * The result is TEMPLATE[1], then the config XML, then TEMPLATE[0], so the table is read in
     * reverse index order.
     */
    protected String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append(TEMPLATE[1]);
        builder.append(backhaulParams.toXml());
        builder.append(TEMPLATE[0]);
        return builder.toString();
    }
}
