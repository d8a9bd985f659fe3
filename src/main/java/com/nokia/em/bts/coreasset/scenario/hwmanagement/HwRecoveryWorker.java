/*
 * Runs HwRecoveryScenario.execute on a task and, in cleanup, clears started so the scenario can be
 * started again.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import com.nokia.em.bts.rp.master.tool.AsyncTask;

class HwRecoveryWorker extends AsyncTask {

    final HwRecoveryScenario owner;

    HwRecoveryWorker(HwRecoveryScenario owner) {
        this.owner = owner;
    }

    protected Object doWork() {
        return owner.execute();
    }

    @Override
    protected void cleanup() {
        this.owner.started = false;
    }
}
