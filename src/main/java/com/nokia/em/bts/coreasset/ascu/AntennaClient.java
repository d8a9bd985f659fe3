/*
 * Declares a client of an antenna server that reads and sets per-antenna values, handles alarms,
 * syncs time, polls and monitors the connection, and reports to registered RpcListener objects.
 * Most operations key an antenna by its MAC string and return raw Vectors with untyped elements.
 */
package com.nokia.em.bts.coreasset.ascu;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client of the antenna control unit (ASCU): reads and sets antenna tilt, registers towers and
 * reports to its listeners.
 */
public interface AntennaClient {

    void reportStatus(CellSettings cellList, AntennaGroup stateList);

    Vector fetchAntennaList(String MAC);

    Vector fetchAllAntennas();

    String startWebServer(int port, RpcListener listener);

    String getCurrentState();

    void reportConfig(Callback newSector, AntennaConfig2 newParent);

    Vector fetchConfigurations();

    void subscribeToAntenna(String MAC);

    String getAntennaInfo(String name);

    String getServerStatus();

    String getAntennaId();

    int getAntennaCount();

    float queryValue(String MAC);

    float setAntennaValue(String MAC, float value);

    Date getServerTime();

    String syncTime(Date time);

    Vector getActiveAlarms();

    Vector getAntennaAlarms(String MAC);

    void syncFromServer();

    void syncStatus();

    String getServerName();

    /**
     * Polling is started per MAC, but stopPolling takes none, so through this interface a caller
     * cannot stop one antenna's polling alone.
     */
    void startPolling(String MAC);

    void stopPolling();

    Vector queryAntennaIds(String MAC);

    void refreshState();

    Vector getAntennaNames();

    AntennaInfo findAntenna(String MAC);

    void addListener(RpcListener listener);

    void removeListener(RpcListener listener);

    Vector getAntennas();

    void startThread();

    void stopRunning();

    void startMonitoring(int periodMs);

    String raiseAlarm(Hashtable alarmTable);
}
