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
     * @param obj result
     * @param url url
     * @param string string
     */
    @Override
    public void handleResult(Object obj, URL url, String string) {
        // Follow status.
        String status = (String) obj;

        // If status matches inform listeners about success.
        if (strings.equalsIgnoreCase(status)) {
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
     * @param string string
     */
    @Override
    public void handleError(Exception ex, URL url, String string) {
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
    private static final String strings = "";
}
