package com.nokia.em.bts.coreasset.scenario.licencemanagement;

/**
 * Receives the results of the licence scenarios: {@link LicenceScenario} (a licence read by id),
 * {@link LicenceScenario2} (the BTS's licences) and {@link LicenceScenario3} (a licence file upload).
 */
public interface LicenceHandler {

    void reportSuccess(String licenceId);

    void reportFailure(String licenceId, int code);

    void reportStatus(int code);

    void reportLicences(Licence[] licences);

    void requestAcknowledged(String filePath);

    void downloadAccepted(String filePath);

    void downloadFailed(String filePath, int code);

    void requestRejected(String filePath);
}
