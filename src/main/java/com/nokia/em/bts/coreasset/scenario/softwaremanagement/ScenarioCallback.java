package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

/**
 * Receiver of the results of a {@link SoftwareManagementScenario}.
 */
public interface ScenarioCallback {

    void reportStatus(int status);

    void reportError(int errorCode);

    void reportValue(int type, String value);

    void completed();
}
