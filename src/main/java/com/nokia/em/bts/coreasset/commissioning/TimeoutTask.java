package com.nokia.em.bts.coreasset.commissioning;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends the wait of a file transfer task for the BTS's reply.
 */
class TimeoutTask implements ActionListener {

    private final FileTransferTask task;
    private final int scenarioId;

    TimeoutTask(FileTransferTask task, int scenarioId) {
        this.task = task;
        this.scenarioId = scenarioId;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        task.controller.connection.interruptScenario(scenarioId);
    }
}
