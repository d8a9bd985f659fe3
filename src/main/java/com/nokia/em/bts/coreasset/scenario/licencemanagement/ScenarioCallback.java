package com.nokia.em.bts.coreasset.scenario.licencemanagement;

/**
 * The handler of a cancelled {@link LicenceScenario2}: it takes the caller's place, so the caller
 * hears nothing more.
 */
class ScenarioCallback implements LicenceHandler {

    ScenarioCallback(LicenceScenario2 scenario) {
    }

    public void reportSuccess(String licenceId) {
    }

    public void reportFailure(String licenceId, int code) {
    }

    public void reportStatus(int code) {
    }

    public void reportLicences(Licence[] licences) {
    }

    public void requestAcknowledged(String filePath) {
    }

    public void downloadAccepted(String filePath) {
    }

    public void downloadFailed(String filePath, int code) {
    }

    public void requestRejected(String filePath) {
    }
}
