package com.nokia.em.bts.coreasset.ascu;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.AsyncCallback;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

/**
 * Callback for the asynchronous tilt command. While tilting is in progress
 * the server is polled for the tilt state every 2 seconds and the state
 * change is reported to the listeners.
 *
 */
public class TiltResultCallback implements AsyncCallback {
    /**
     * Constructor.
     *
     * @param address Host which is tilted.
     * @param listeners Listeners which are informed about event change.
     * @param client RPC client.
     */
    public TiltResultCallback(String address, Vector listeners, XmlRpcClient client) {
        // Save host address.
        this.address = address;

        // Save listeners.
        this.listeners = listeners;

        // Save client.
        this.client = client;
    }

    /**
     * Method is called once when the asynchronous tilt method ends.
     *
     * @param result  result of the tilt method
     * @param url url
     * @param method name of the called method
     */
    public void handleResult(Object result, URL url, String method) {

        // Convert string value to integer.
        int resultCode = Integer.parseInt(result.toString());

        // A result that is not negative means tilting has started.
        if (resultCode >= 0) {

            String status = strings[8];

            // Create array with parameters for calling RPC remote method.
            Vector params = new Vector();

            // Add RPC method arguments.
            params.addElement(address);

            // Sleep for a while before requesting update
            try {
                Thread.sleep(SLEEP_MS);
            }
            catch (Exception e) {
                log.error(strings[0], e);
            }

            // Poll the tilt state until a final state is reported.
            while (!strings[2].equalsIgnoreCase(status)) {
                try {
                    // Execute RPC method.
                    Object response = client.execute(strings[5], params);
                    log.debug(strings[1]
                            + response.toString());
                    Hashtable table = findResultTable(response);

                    status = ((String) ((Vector) table.get(strings[10])).elementAt(0));

                    if (strings[9].equalsIgnoreCase(status)
                            || strings[4].equalsIgnoreCase(status)
                            || strings[7].equalsIgnoreCase(status)) {
                        // Known state: stop when ready, otherwise keep polling.
                        if (strings[11].equalsIgnoreCase(status)) {
                            reportReady();
                            return;
                        }
                    }
                    else {
                        // Report that there has been a tilting error.
                        reportFailure(status);
                        return;
                    }

                } catch (XmlRpcException ex) {
                    log.error(strings[6] + Integer.toString(ex.code) + strings[3], ex);
                    reportRpcError(ex);
                }
                catch (Exception e) {
                    log.error(e);
                }

                // Sleep for a while before requesting update
                try {
                    Thread.sleep(SLEEP_MS);
                }
                catch (Exception e) {
                    log.error(strings[12], e);
                }
            }

        }
        else {
            // Inform listeners about tilt failure.
            for (int i = 0; i < listeners.size(); i++) {
                ((RpcListener) listeners.elementAt(i)).setTiltError(-1, result.toString());
            }
        }
    }

    /**
     * Method is called when exception occur during tilting asynchronous method.
     *
     * @param ex  exception
     * @param url url
     * @param method name of the called method
     */
    public void handleError(Exception ex, URL url, String method) {
        // Notify listeners about error.
        for (int i = 0; i < listeners.size(); i++) {
            ((RpcListener) listeners.elementAt(i)).setTiltFailed(address, strings[13], ex.toString());
        }
    }

    /**
     * Method returns host tilting status hash table from result hash table.
     *
     * @param result list of status hash tables returned by the server
     * @return hash table with tilt status for requested host.
     */
    private Hashtable findResultTable(Object result) {
        Vector results = (Vector) result;

        // This may contain the result but if not...
        Hashtable hash = null;

        // Look thru the list of antennas to find, get and return that antennas
        // result.
        for (int i = 0; i < results.size(); i++) {
            hash = (Hashtable) results.elementAt(i);

            if (hash.containsValue(address)) {
                return hash;
            }
        }
        return hash;
    }

    /**
     * Method report failure to listeners.
     *
     * @param status message which is reported to listeners
     */
    private void reportFailure(String status) {
        // Notify listeners about tilting failure.
        for (int i = 0; i < listeners.size(); i++) {
            ((RpcListener) listeners.elementAt(i)).setTiltFailed(address, status, strings[14]);
        }
    }

    /**
     * Method which notify listeners that tilting has ended.
     */
    private void reportReady() {
        // Notify listeners about tilting end.
        for (int i = 0; i < listeners.size(); i++) {
            ((RpcListener) listeners.elementAt(i)).setTiltReady(address);
        }
    }

    /**
     * Method notify listeners that there has been an RPC error.
     * @param ex RPC exception
     */
    private void reportRpcError(XmlRpcException ex) {
        // Inform listeners that there was XML RPC exception.
        for (int i = 0; i < listeners.size(); i++) {
            ((RpcListener) listeners.get(i)).setTiltError(ex.code, ex.toString());
        }
    }
    /**
     * Address of tilted antenna host.
     */
    private String address = "";
    /**
     * List of listeners.
     */
    private Vector listeners = new Vector();
    /**
     * RPC client.
     */
    private XmlRpcClient client = null;
    /**
     * Value determines sleep time in status polling.
     */
    private static final int SLEEP_MS = 2000;
    /**
     * Reference for log4j class.
     */
    private Logger log = Logger.getLogger(this.getClass());
    /** Messages, method names, keys and status values. */
    private static final String[] strings = {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };
}
