package com.nokia.em.bts.coreasset.ascu;

import java.net.URL;
import java.util.Vector;

import org.apache.xmlrpc.AsyncCallback;

/**
 * Class is used to check status of tilter callback communication.
 *
 */
public class TiltStatusCallback implements AsyncCallback {
    /**
     * Passes reference of listeners to constructor.
     *
     * @param listeners listeners which are updated about event change.
     */
    public TiltStatusCallback(Vector listeners) {
        this.listeners = listeners;
    }

    /**
     * Controls callback result. If value matches the expected status the
     * listeners are informed about success, else failure is reported.
     * @param result result
     * @param url url
     * @param method name of the called method
     */
    @Override
    public void handleResult(Object result, URL url, String method) {
        // Follow status.
        String status = (String) result;

        // If status matches inform listeners about success.
        if (OK_STATUS.equalsIgnoreCase(status)) {
            for (int i = 0; i < listeners.size(); i++) {
                ((RpcListener) listeners.elementAt(i)).setStatusOk();
            }
        }
        else {
            // Else report failure.
            for (int i = 0; i < listeners.size(); i++) {
                ((RpcListener) listeners.elementAt(i)).setStatusFailed(-1, status.toString());
            }
        }
    }

    /**
     * Method reports failure when exception occurs.
     * @param ex exception
     * @param url url
     * @param method name of the called method
     */
    @Override
    public void handleError(Exception ex, URL url, String method) {
        // Notify listeners about error.
        for (int i = 0; i < listeners.size(); i++) {
            ((RpcListener) listeners.elementAt(i)).setStatusFailed(-1, ex.toString());
        }
    }

// Variables *************************************************************************************
    /** List of listeners. */
    private Vector listeners = new Vector();
// Constants *************************************************************************************    
    /** Status value the query result is compared to. */
    private static final String OK_STATUS = "";
}
