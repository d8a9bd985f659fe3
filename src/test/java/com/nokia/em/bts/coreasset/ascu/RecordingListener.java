/*
 * Stands in for an RpcListener in tests: each callback packs its own name and arguments into an
 * Object array and appends it to a blocking queue. A test thread takes the calls back in arrival
 * order through next or expect. The queue is the only state, and it is shared between the thread
 * that invokes the callbacks and the asserting thread. Checks are therefore strictly first in,
 * first out, and any call not yet consumed stays queued for the next check.
 */
package com.nokia.em.bts.coreasset.ascu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.nokia.em.bts.rp.master.alarm.Alarm;

/** Records each call of the client, with its arguments, in order. */
class RecordingListener implements RpcListener {

    /**
     * Unbounded and thread-safe, so callbacks never block; each entry is one call, with the
     * callback name at index 0 and the arguments after it.
     */
    final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

    /** The next call, its name first; fails after 5 s without one. */
    Object[] next() throws InterruptedException {
        // Waits up to 5 s for a call to arrive from another thread, then returns null, which the
        // assertion below turns into a failure.
        Object[] call = calls.poll(5, TimeUnit.SECONDS);
        assertNotNull("no call", call);
        return call;
    }

    /** Asserts the next call's name and arguments. */
    void expect(Object... call) throws InterruptedException {
        // Both sides go through Arrays.asList because arrays compare by identity while lists
        // compare element by element. Int codes are recorded boxed as Integer, so
        // expect("onStopFailed", 5, "x") matches a recorded onStopFailed(5, "x").
        assertEquals(java.util.Arrays.asList(call), java.util.Arrays.asList(next()));
    }

    /**
     * Varargs gather a callback's name and arguments into the single array that becomes the
     * recorded call.
     */
    private void add(Object... call) {
        calls.add(call);
    }

    /**
     * Every callback below records its method name as a string, followed by its arguments in
     * declaration order, so expect must list them the same way.
     */
    public void connected() { add("connected"); }
    public void connectFailed(int code, String text) { add("connectFailed", code, text); }
    public void onStop() { add("onStop"); }
    public void onStart() { add("onStart"); }
    public void onStopped() { add("onStopped"); }
    public void onStopFailed(int code, String text) { add("onStopFailed", code, text); }
    public void onUpdateSucceeded() { add("onUpdateSucceeded"); }
    public void onUpdateFailed(int code, String text) { add("onUpdateFailed", code, text); }
    public void onRegistrationFailed(int code, String text) { add("onRegistrationFailed", code, text); }
    public void setStatusOk() { add("setStatusOk"); }
    public void setStatusFailed(int code, String text) { add("setStatusFailed", code, text); }
    public void onServerError(int code, String text) { add("onServerError", code, text); }
    public void onAlarmQueryFailed(int code, String text) { add("onAlarmQueryFailed", code, text); }
    public void onSyncCompleted(AntennaConfig2 tower) { add("onSyncCompleted", tower); }
    public void onSyncFailed(int code, String text) { add("onSyncFailed", code, text); }
    public void onStatusReceived(AntennaConfig2 tower) { add("onStatusReceived", tower); }
    public void onStatusFailed(int code, String text) { add("onStatusFailed", code, text); }
    public void onCellSettings(CellSettings cell) { add("onCellSettings", cell); }
    public void onCellSettingsFailed(int code, String text) { add("onCellSettingsFailed", code, text); }
    public void onAntennaGroup(AntennaGroup group) { add("onAntennaGroup", group); }
    public void onAntennaGroupFailed(int code, String text) { add("onAntennaGroupFailed", code, text); }
    public void statusReceived(String mac, String status, String text) { add("statusReceived", mac, status, text); }
    public void completed(String mac) { add("completed", mac); }
    public void resultFailed(int code, String text) { add("resultFailed", code, text); }
    public void setTiltReady(String mac) { add("setTiltReady", mac); }
    public void setTiltFailed(String mac, String status, String text) { add("setTiltFailed", mac, status, text); }
    public void setTiltError(int code, String text) { add("setTiltError", code, text); }
    public void onAlarm(Alarm alarm) { add("onAlarm", alarm); }
}
