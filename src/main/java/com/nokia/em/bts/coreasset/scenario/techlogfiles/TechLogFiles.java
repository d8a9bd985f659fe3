package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import com.nokia.em.bts.rp.master.message.FileRequestMessage;

/**
 * Requests of the BTS's log files.
 */
public final class TechLogFiles {

    private TechLogFiles() {
    }

    /** A request of one file of the BTS. */
    public static FileRequestMessage createFileRequest(int scenarioId, String fileName) {
        return new FileRequestMessage(scenarioId, new String[] { fileName });
    }
}
