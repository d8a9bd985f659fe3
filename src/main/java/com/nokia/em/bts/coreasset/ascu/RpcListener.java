/*
 * Declares the callbacks through which antenna client results reach a caller; many outcomes come
 * in pairs of a success method and a failure method that carries an int code and a text.
 */
package com.nokia.em.bts.coreasset.ascu;

import com.nokia.em.bts.rp.master.alarm.Alarm;

/**
 * Receives what the antenna control unit client reports.
 */
public interface RpcListener {

    void connected();

    void connectFailed(int code, String text);

    void onStop();

    void onStart();

    void onStopped();

    void onStopFailed(int code, String text);

    void onUpdateSucceeded();

    void onUpdateFailed(int code, String text);

    void onRegistrationFailed(int code, String text);

    void setStatusOk();

    void setStatusFailed(int code, String text);

    void onServerError(int code, String text);

    void onAlarmQueryFailed(int code, String text);

    void onSyncCompleted(AntennaConfig2 tower);

    void onSyncFailed(int code, String text);

    void onStatusReceived(AntennaConfig2 tower);

    void onStatusFailed(int code, String text);

    void onCellSettings(CellSettings cell);

    void onCellSettingsFailed(int code, String text);

    void onAntennaGroup(AntennaGroup group);

    void onAntennaGroupFailed(int code, String text);

    /**
     * Item calls this after each successful poll, on its own thread, roughly every two seconds per
     * polled antenna, with the MAC, the result's toString and an empty text.
     */
    void statusReceived(String mac, String status, String text);

    void completed(String mac);

    void resultFailed(int code, String text);

    void setTiltReady(String mac);

    void setTiltFailed(String mac, String status, String text);

    void setTiltError(int code, String text);

    void onAlarm(Alarm alarm);
}
