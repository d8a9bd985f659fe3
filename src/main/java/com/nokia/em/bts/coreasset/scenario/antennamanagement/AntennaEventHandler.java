package com.nokia.em.bts.coreasset.scenario.antennamanagement;

/**
 * Receives the outcome of the antenna parameter and setting scenarios.
 */
public interface AntennaEventHandler {

    void onParamOk(int index);

    void onParamError(int code, int index);

    void onSettingEvent(int code, int antennaId);

    void onStatusReceived(int status, String detail, int antennaId);
}
