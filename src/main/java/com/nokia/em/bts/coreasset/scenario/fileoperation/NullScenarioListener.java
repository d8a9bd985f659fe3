package com.nokia.em.bts.coreasset.scenario.fileoperation;

/**
 * A {@link ScenarioListener} that ignores every event: a cancelled scenario reports to it.
 */
class NullScenarioListener implements ScenarioListener {

    public void report(int code) {
    }

    public void reportFile(String name) {
    }

    public void reportFile(String message, String name) {
    }

    public void reportFile(String message, String name, int code) {
    }

    public void reportFileReceived(String name) {
    }

    public void reportComplete() {
    }
}
