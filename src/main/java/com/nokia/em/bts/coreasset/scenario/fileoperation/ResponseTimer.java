package com.nokia.em.bts.coreasset.scenario.fileoperation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends the wait of a file operation task for the BTS's reply.
 */
class ResponseTimer implements ActionListener {

    private final FileOperationTask task;
    private final int scenarioId;

    ResponseTimer(FileOperationTask task, int scenarioId) {
        this.task = task;
        this.scenarioId = scenarioId;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        task.owner.connection.interruptScenario(scenarioId);
    }
}
