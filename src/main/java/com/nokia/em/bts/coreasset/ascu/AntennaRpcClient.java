/*
 * Acts as an XML-RPC client to a remote antenna server. Each request method packs its arguments
 * into a Vector and calls the shared XmlRpcClient, using a method name taken from a string table
 * that is decoded once at class load. It then converts the reply, or falls back to a default or
 * sentinel value on failure. Outcomes go to the RpcListener objects in the listeners vector, which
 * is also handed to the asynchronous callbacks, the poller and the pinger. A local cache of
 * antenna configurations is rebuilt by loadAntennas and updated by the tilt, sync and query
 * methods. setClient must be called before any request, and the running flag gates host and port
 * changes and stopRunning.
 */
package com.nokia.em.bts.coreasset.ascu;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import com.nokia.em.bts.rp.master.alarm.Alarm;
import com.nokia.em.bts.rp.master.alarm.AlarmDetails;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import org.apache.log4j.Logger;
import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

/**
 * Implements XML-RPC communication with the antenna server.
 */
public class AntennaRpcClient implements AntennaClient {

    /**
     * Sentinel results. The UNKNOWN values mean the server's reply could not be parsed as a
     * number; the ERROR values mean the call itself failed. getAntennaCount, queryValue and
     * setAntennaValue return them, so callers must check for these negatives before treating a
     * result as a real count or tilt.
     */
    static public final int UNKNOWN_INT = -1;
    static public final int ERROR_INT = -2;
    static public final float UNKNOWN_FLOAT = -1.0f;
    static public final float ERROR_FLOAT = -2.0f;
    
    /**
     * Default constructor.
     */
    public AntennaRpcClient() {
        // The three-argument constructor skips an empty host and port, so those fields keep their
        // initial values. The endpoint is not null, so it is stored as given.
        this("", "", "");
    }

    /**
     * @param host Ascu to connect to.
     * @param port Port on which Ascu is listening.
     */
    public AntennaRpcClient(String host, String port) { 
        // The endpoint comes from the string table. The static initializer fills that table before
        // any instance can exist, so the entry is ready here.
        this(host,port, encodedStrings[30]);
    }
    
    /**
     * @param host Ascu to connect to.
     * @param port Port on which Ascu is listening.
     * @param endpoint Endpoint of the service.
     */
    public AntennaRpcClient(String host, String port, String endpoint) { 
        // An empty host or port leaves the field's initial value in place, and only a null
        // endpoint is skipped. No check is made that the port text is numeric; that only surfaces
        // later, when resolveLocalAddress parses it.
        if (!"".equals(host)) {
            this.host = host;
        }
        try {
            if (!"".equals(port)) {
                this.port = port;
            }
        } catch(NumberFormatException nfe) {
	        throw nfe; 
        }

        try {
            if (endpoint!=null) {
                this.endpoint = endpoint;
            }
        } catch(NumberFormatException nfe) {
	        throw nfe; 
        }
    }

    /**
     * What Ascu this clients talks to.
     * @return Name of ASCU server
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the name of ASCU that client should connect to.
     * @param host Name of ASCU server.
     */
    public void setHost(String host) { 
        this.host = host;
    }    
    
    /**
     * Which version of client this is.
     * @return Client version identifier.
     */
    public String getClientVersion() {
        return clientVersion;
    }
    
    /**
     * Sets new host to connect, only when client is not running.
     * @param host Name of ASCU server.
     */
    public void setHostWhenStopped(String host) { 
	    // While running is true the new host is silently dropped; callers get no signal that it
	    // was ignored and should check getHost if that matters.
	    try {
            if (!running) {
                this.host = host;
            }
        } catch(NumberFormatException nfe) {
	        throw nfe; 
        }
    }    

    /**
     * Returns port.
     * @return Port number.
     */
    public String getPort() {
        return port;
    }  

    /** 
     * Sets new port to connect, only when client is not running.
     * @param port Port number.
     */
    public void setPortWhenStopped(String port) { 
	    try {
            if (!running) {
                this.port = port;
            }
        } catch(NumberFormatException nfe) {
	        throw nfe; 
        }
    }   
    
    /**
     * Sets the XML-RPC client.
     * @param client Client to use for Ascu communication.
     */
    void setClient(XmlRpcClient client) {
        // Every remote call in this class goes through this client. Until it is set, the request
        // methods hit a null reference, which they catch as a generic exception and log, returning
        // their default value.
        this.client = client;
    }
    
    /**
     * Whether client is in running state.
     * @return Status of client.
     */
    protected boolean isRunning() {
        return running;
    }

    /**
     * Notifies all listeners that the client stopped.
     */
    protected void stopAllListeners() {
        // Listeners are notified in insertion order. The size is reread on every pass, so the loop
        // follows the vector as it is at each step, including changes made by a listener during
        // its own callback.
        try {
            for (int m=0; ;) {
                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onStop();

                m++;
            }
        } catch(NumberFormatException nfe) {
	        throw nfe; 
        }
    }

    /**
     * Notifies all listeners that the client started.
     */
    protected void startAllListeners() {
        try {
            for (int m=0; ;) {
                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onStart();

                m++;
            }
        } catch(NumberFormatException nfe) {
	        throw nfe; 
        }
    }

    /**
     * Send an antennas' new values to antenna server (connected).
     * @param cellStatus Status of the cell.
     * @param antennaList List of antennas' settings with new values.
     */
    private void sendAntennaUpdate(Hashtable cellStatus, Vector antennaList){
        // Before pushing anything, the cached antennas are compared with the server's list and the
        // cell status is verified. Only when one of those checks fails is the full update call
        // sent.
        log.info(encodedStrings[153] + cellStatus);
        log.info(encodedStrings[156] + antennaList);
        boolean success = false;
        // The message reported to listeners on failure depends on how the update ended.
        String failure = encodedStrings[160];

        try 
        { 
           
            log.info(encodedStrings[157]);
            
            // Because of the short-circuit, verifyResponse runs only when checkAntennas returned
            // true. When both pass, the server already agrees, no update call is made, and
            // listeners still receive onUpdateSucceeded.
            if (checkAntennas(antennaList) && verifyResponse(cellStatus)) {
                success = true;
            } else {
                log.warn(encodedStrings[164]);

                // The update call takes two parameters in this order: the cell table, then the
                // antenna list. loadAntennas refreshes the local cache from the same list before
                // the call, so the cache reflects what was sent even if the call then fails.
                Vector params = new Vector();

                params.addElement(cellStatus);
                params.addElement(antennaList);
                loadAntennas(antennaList);

                log.info(encodedStrings[154] + params);
                
                Object result = client.execute(encodedStrings[161], params);

                log.info(encodedStrings[152] + result);

                // Success requires the reply text to equal the expected token exactly, case
                // included, whereas checkAntennas compares ignoring case. A null reply throws in
                // toString and ends in the generic catch.
                if (encodedStrings[163].equals(result.toString())) {
                    success = true;
                } else {
                    success = false;
                }
            }
            // Reached whenever the try body finishes without throwing, including when the server's
            // reply did not match. That failure is therefore reported with this message rather
            // than the initial one; the two catches choose their own messages instead.
            failure = encodedStrings[151];
        
        } catch (XmlRpcException xe) {
            success = false;
            log.error(encodedStrings[162] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[158], xe);
            failure = encodedStrings[155];
        } catch (Exception e) {
            success = false;
            log.error(e);
            failure = encodedStrings[159];
        } finally {
            // Runs after either catch, so listeners hear the outcome even when the call threw.
            // Each listener gets onUpdateSucceeded, or onUpdateFailed with code -1 and the message
            // chosen above.
            if (success) {
                for (int m=0; ;) {
                    if (m >= listeners.size()) {

                        break;
                    }
                    ((RpcListener)listeners.elementAt(m)).onUpdateSucceeded(); 

                    m++;
                }
            } else {
                for (int m=0; ;) {
                    if (m >= listeners.size()) {

                        break;
                    }
                    ((RpcListener)listeners.elementAt(m)).onUpdateFailed(-1, failure);

                    m++;
                }
            }
        }
    }
    
    /**
     * Read from the string table when the instance is built; setClientVersion replaces it.
     */
    String clientVersion = encodedStrings[104];  
    String host = "";
    String port = ""; 
    
    /**
     * Local cache of antenna configuration objects. loadAntennas clears and refills it, and
     * several request methods write results into matching elements.
     */
    private Vector antennas = new Vector();
    /**
     * Receives every notification this class sends. The same vector object is passed to the
     * asynchronous callbacks and the poller.
     */
    Vector listeners = new Vector();
     
    /**
     * Created and started once, by the first startWebServer call; later calls reuse it.
     */
    private WebServer webServer = null;
    
    XmlRpcClient client = null;
    /**
     * Replaced by startPolling, which shuts the previous poller down first.
     */
    private Item poller = null;
    /**
     * Checked by setHostWhenStopped, setPortWhenStopped and stopRunning; stopRunning clears it
     * after the pinger stops.
     */
    boolean running = false;
    /**
     * Built lazily by the first startMonitoring call and stopped by stopRunning.
     */
    Pinger monitor = null;
    
    String endpoint = "";
    private static final int TIMEOUT_MS = 15000;
    
    /** Logger */
    Logger log = Logger.getLogger(getClass());


    /**
     * Checks whether antennas in parameter are consistent (equal) to antennas
     * that are managed by Antenna Server.
     * @param antennaList Vector of antennas to compare with.
     * @return Whether antennas matches.
     */
    private boolean checkAntennas(Vector antennaList) {
        // The list is loaded into the local cache before the call, so the cache changes even when
        // the check fails. The reply counts as a match only when its text equals the expected
        // token ignoring case; any other reply, a fault or another exception leaves false.
        log.info(encodedStrings[34]);
        Vector params = new Vector();

        params.addElement(antennaList);
        loadAntennas(antennaList);
        
        boolean success = false;
        
        try {

            log.info(encodedStrings[32] + params);
            Object result = client.execute(encodedStrings[38],params);

            log.info(encodedStrings[35] + result);

            if(encodedStrings[36].equalsIgnoreCase(result.toString())) {
                success = true;
            } else {
                success = false;
                log.error(encodedStrings[33]);
            }           
        } catch(XmlRpcException xe) {
            success = false;
            log.error(encodedStrings[31] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[37], xe);
        } catch(Exception e) {
            log.error(e);
        }
        return success;
    }
    
    /**
     * Verifies that response received from Antenna Server is valid.
     * @param cellStatus Status of the cell.
     * @return Whether response is valid
     */
    private boolean verifyResponse(Hashtable cellStatus) {
        // Two reply shapes are accepted. A table is valid unless it carries the key tested by
        // containsError. Anything else is valid only if its text matches the expected token
        // ignoring case. A null reply skips the instanceof test, throws in toString and ends as
        // false through the generic catch.
        log.info(encodedStrings[109]);
        Vector params = new Vector(10);
        params.addElement(cellStatus);
        boolean result = false;
        
        try {
            log.info(encodedStrings[110] + params);
            Object obj = client.execute(encodedStrings[111], params);

            log.info(encodedStrings[105] + obj);

            if (obj instanceof Hashtable) {
                result = !(containsError((Hashtable) obj));
            } else if (encodedStrings[112].equalsIgnoreCase(obj.toString())) {
                result = true;
            } else {
                result = false;
                log.error(encodedStrings[106]);
            }
            
        } catch(XmlRpcException xe) {
            log.error(encodedStrings[108] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[107], xe);
        } catch (Exception e) {
            log.error(e);
        }
        return result;
    }

    /**
     * Registers listeners and starts calibration.
     * @param cellList List of cells to be calibrated.
     * @param ascuConfig Configuration of Ascu
     * @param antennaList List of antennas to be calibrated. 
     */
    private void sendRegistration(Hashtable cellList, Hashtable ascuConfig, Vector antennaList) {
        
        // The local address is stored in the caller's cell table under its key, so that table is
        // changed in place. The call is asynchronous, and its result goes to a TiltStatusCallback
        // built with the listener vector.
        Vector params = new Vector(10);
     
        try {
            String addr = resolveLocalAddress();
           
            cellList.put(encodedStrings[177], addr);
        
            //send parameters to Antenna Server
            params.addElement(cellList);
            params.addElement(ascuConfig);
            params.addElement(antennaList);
            
            //asynchronous call to get result
            client.executeAsync(encodedStrings[176], params, new TiltStatusCallback(listeners));
            
        } catch (Exception we) {
            // Errors here come from preparing or queuing the call, for example when no local
            // address can be found. Listeners receive onRegistrationFailed with code -1 and the
            // exception text.
            log.error(we);
            
            for (int m=0; ;) {
                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onRegistrationFailed(-1, we.toString()); 

                m++;
            }

        }
    }

    /**
     * Resolve address used to contact Antenna Server.
     * @return Address to this workstation.
     * @throws UnknownHostException Thrown when address could not be resolved.
     */
    private String resolveLocalAddress() throws UnknownHostException {
        // Opening a TCP connection to the server reveals which local interface routes to it, which
        // getLocalHost alone may not. If parsing the port or connecting fails, the machine's
        // default address is used. For example, a port of "abc" throws NumberFormatException and
        // falls back the same way.
        InetAddress localHost = null;
        try {
            Socket s = new Socket(host,Integer.parseInt(port));
            localHost = s.getLocalAddress();
            s.close();
        } catch (Exception e) {
            log.error(e);
            localHost = InetAddress.getLocalHost();
        }
        return localHost.getHostAddress();
    }

    /**
     * Checks if a response reports an error.
     * @param response Hash received from Antenna Server
     * @return Whether response contains an error
     */
    private boolean containsError(Hashtable response) {
        // Only the presence of the key counts; its value is never examined.
        if (response.containsKey(encodedStrings[7])) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Applies values from list of antennas and their settings.
     * @param antennaList List of antennas and their settings.
     */
    private void applyAntennaValues(Vector antennaList) {
        try {
            // For each server entry, every cached antenna whose name matches ignoring case gets
            // its type set to the entry's value. Entries with no match are ignored. An entry that
            // is not a Hashtable, or a field that is not a String, throws and ends the whole pass,
            // leaving earlier updates in place.
            for(Enumeration e = antennaList.elements(); e.hasMoreElements();) {
                Hashtable m = (Hashtable)e.nextElement();
                String name= (String) m.get(encodedStrings[60]);
                String value= (String) m.get(encodedStrings[59]);

                for (int j=0; ;) { 
                    if (j >= antennas.size()) {
                        break;
                    }

                    AntennaConfig ai = (AntennaConfig)antennas.get(j);
                    
                    if(ai.getName().equalsIgnoreCase(name)) {
                        ai.setType(value);
                    }
                    j++;
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Loads list of antennas into ascu client.
     * @param antennaList List of antennas to load.
     */
    private void loadAntennas(Vector antennaList) {
        // The cache is cleared first, so afterwards it holds only entries from this list. An entry
        // missing its band or tilt range makes intValue throw; the exception is logged and later
        // entries are not loaded, leaving a partial cache. A null list leaves the cache empty.
        String tmpName="";
        String tmpValue="";
        String tmpMac="";
        String tmpType="";

        antennas.clear();

        try {
            for (int m=0; ;) {

                if (m >= antennaList.size()) {

                    break;
                }

                tmpName= (String) ((Hashtable)antennaList.elementAt(m)).get(encodedStrings[54]);
                tmpType= (String) ((Hashtable)antennaList.elementAt(m)).get(encodedStrings[53]);
                tmpValue= (String) ((Hashtable)antennaList.elementAt(m)).get(encodedStrings[56]);

                Integer tmpBand= (Integer) ((Hashtable)antennaList.elementAt(m)).get(encodedStrings[55]);
                
                Integer tmpTiltRange = 
                    (Integer) ((Hashtable)antennaList.elementAt(m)).get(encodedStrings[57]);
                tmpMac = (String) ((Hashtable)antennaList.elementAt(m)).get(encodedStrings[58]);

                antennas.addElement(new AntennaConfig(tmpName, 
                                                      tmpType, 
                                                      tmpValue, 
                                                      tmpBand.intValue(), 
                                                      tmpTiltRange.intValue(),
                                                      tmpMac));
                m++;
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Sends updated status of Ascu server to Antenna Server.
     * @param cellList Status of cell calibrated. 
     * @param stateList Status of antennas calibrated.
     */
    @Override
    public void reportStatus(CellSettings cellList, AntennaGroup stateList) {

        // Null arguments are reported to listeners as a failed update with code -1 instead of
        // throwing.
        if (cellList != null && stateList != null)
        {
            Hashtable cell = new Hashtable();
            Vector states = new Vector();
            Hashtable state = null; 

            try {          
                // The cell and each antenna reading are flattened into tables keyed by entries of
                // the string table, which is the shape sendAntennaUpdate sends.
                cell.put(encodedStrings[102], cellList.getCellId());
                cell.put(encodedStrings[103], cellList.getCellName());
                cell.put(encodedStrings[92], cellList.getSectorId());
                cell.put(encodedStrings[99], cellList.getBand());
                cell.put(encodedStrings[101], cellList.getState());
                cell.put(encodedStrings[91], cellList.getResult());

                for (int m=0; ;) {
                    if (m >= stateList.size()) {

                        break;
                    }

                    AntennaReading ar = stateList.get(m); 
                    
                    state = new Hashtable();

                    state.put(encodedStrings[95], ar.getName());
                    state.put(encodedStrings[97], ar.getMac());
                    state.put(encodedStrings[94], ar.getType());
                    // Tilts travel as integer tenths, truncated toward zero: 3.26 becomes 32 and
                    // -1.25 becomes -12. queryValue divides by ten on the way back.
                    state.put(encodedStrings[100], (int)(ar.getTilt()*10));
                    state.put(encodedStrings[93], (int)(ar.getTargetTilt()*10));
                    state.put(encodedStrings[98], ar.getStatus());
                    
                    states.addElement(state);
                    m++;
                }
                // sendAntennaUpdate catches its own call failures, so the catch below mainly
                // covers errors while building the tables, such as a getter throwing.
                sendAntennaUpdate(cell, states);
            } catch (Exception e) {
                for (int m=0; ;) {
                    if (m >= listeners.size()) {

                        break;
                    }
                    ((RpcListener)listeners.elementAt(m)).onUpdateFailed(-1, e.toString());

                    m++;
                }
            }
        } else {
            for (int m=0; ;) {

                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onUpdateFailed(-1, encodedStrings[96]);

                m++;
            }
        }
    }

    /**
     * Fetches list of antennas connected to specified Tower.
     * @param MAC MAC address of Tower 
     */
    @Override
    public Vector fetchAntennaList(String MAC) {
        // On a fault, or when the reply is not a Vector, the empty vector created here is
        // returned. Callers cannot tell an error apart from a tower with no antennas.
        Vector params = new Vector();
        params.addElement(MAC);

        Vector v = new Vector();

        try {
            v = (Vector) client.execute(encodedStrings[88],params);
        } catch(XmlRpcException xe) {
            log.error(encodedStrings[90] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[89], xe);
        } catch(Exception e) {
            log.error(e);
        }

        return v;
    }

    /**
     * Fetches list of all antennas connected to Ascu.
     */
    @Override
    public Vector fetchAllAntennas() {
        Vector params = new Vector();
        // The call takes one string parameter. Failure handling matches fetchAntennaList: errors
        // are logged and an empty vector is returned.
        params.addElement("");

        Vector v = new Vector();

        try {
            v = (Vector) client.execute(encodedStrings[1],params);
        } catch(XmlRpcException xe) {
            log.error(encodedStrings[2] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[0], xe);
        } catch(Exception e) {
            log.error(e);
        }

        return v;
    }

    /**
     * Starts local web server to enable callback messaging
     * and registers the callback port on server.
     * @param port Port number to receive callback calls.
     * @param listener Object that should receive response messages from web server.
     * @return Result from the registration call, or the error text.
     */
    @Override
    public String startWebServer(int port, RpcListener listener) {
        String result = "";

        // Registering the listener here means a caller of startWebServer need not also call
        // addListener. An equal listener is not added twice.
        if(!listeners.contains(listener)) {
            listeners.addElement(listener);
        }

        Hashtable intConfig = new Hashtable();
        intConfig.put(encodedStrings[47], 
                      new Integer(port));

        Vector params = new Vector();
        params.addElement(intConfig);

        try {            
            // The local server is created, given this object as its handler and started only on
            // the first call, so remote calls to that handler are dispatched to this object's
            // public methods. A later call with a different port keeps the first server running on
            // its original port.
            if(webServer == null) {
                webServer = new WebServer(port);
                webServer.addHandler(encodedStrings[43], this);
                webServer.start();
            }
        
            // The port is registered with the remote side on every call. The returned text is
            // either the reply or the exception text, so callers must inspect the string to tell
            // them apart.
            Object obj = client.execute(encodedStrings[44],params);
            result = obj.toString();

        } catch (XmlRpcException xe) {
            log.error(encodedStrings[46] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[45], xe);
            result = xe.toString();
        } catch (Exception e) {
            log.error(e);
            result = e.toString();
        }

        return result;
    }

    /**
     * Retrieves current state of Ascu.
     * @return Status of Ascu.
     */
    @Override
    public String getCurrentState() {
        String result = "";

        try {            
            // Takes no parameters; any failure is logged and the empty result is returned.
            Object obj = client.execute(encodedStrings[140],new Vector());
            result = obj.toString();
        } catch (XmlRpcException xe) {
            log.error(encodedStrings[141] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[139], xe);
        } catch (Exception e) {
            log.error(e);
        }

        return result;
    }

    /**
     * Reports configuration changes of Ascu to Antenna Server.
     * @param newSector Settings on sector that is configured.
     * @param newParent Settings on parent that is configured.
     */
    @Override
    public void reportConfig(Callback newSector, AntennaConfig2 newParent) {

        // The parent's antennas are flattened into tables and sent, together with the sector and
        // parent tables, as a registration. The local vector shadows the antennas field, so the
        // cache is not touched here.
        if (newSector != null && newParent != null) {

            Hashtable sector = new Hashtable();
            Hashtable parent = new Hashtable();
            Vector antennas = new Vector();
            Hashtable ant = null; 

            try {

                parent.put(encodedStrings[23], newParent.getName());
                parent.put(encodedStrings[20], newParent.getId());

                sector.put(encodedStrings[22], newSector.getId());
                sector.put(encodedStrings[18], newSector.getName());
                sector.put(encodedStrings[28], newSector.getType());
                sector.put(encodedStrings[25], newSector.getVersion());

                for (int m=0; ;) {
                    if (m >= newParent.getAntennaCount()) {

                        break;
                    }

                    AntennaEntry ai = newParent.getAntenna(m); 

                    ant = new Hashtable();

                    ant.put(encodedStrings[27], ai.getName());
                    ant.put(encodedStrings[19], ai.getMac());
                    ant.put(encodedStrings[24], ai.getType());
                    ant.put(encodedStrings[17], ai.getBand());
                    ant.put(encodedStrings[29], ai.getMaxTilt());
                    ant.put(encodedStrings[21], ai.getMinTilt());

                    antennas.addElement(ant);
                    m++;
                }

                // sendRegistration catches its own errors, so the catch below covers failures
                // while reading the sector and parent objects. Both paths report
                // onRegistrationFailed with code -1.
                sendRegistration(sector, parent, antennas);

            } catch (Exception e) {
                for (int m=0; ;) {
                    if (m >= listeners.size()) {

                        break;
                    }
                    ((RpcListener)listeners.elementAt(m)).onRegistrationFailed(-1, e.toString());

                    m++;
                }
            }
        } else {
            for (int m=0; ;) {
                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onRegistrationFailed(-1, encodedStrings[26]);

                m++;
            }
        }
    }

    /**
     * Requests Antenna Server for its current configuration.
     */
    @Override
    public Vector fetchConfigurations() {
        Vector v = new Vector();
        try {
            // A reply that is not a Vector throws in the cast and leaves the empty vector; the
            // debug log then shows whichever vector is returned.
            v = (Vector) client.execute(encodedStrings[51], new Vector());
        } catch(XmlRpcException xe) {
            log.error(encodedStrings[49] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[50], xe);
        } catch(Exception e) {
            log.error(e);
        }
        log.debug(encodedStrings[48] + v);

        return v;
    }

    /**
     * Subscribes asynchronously to an antenna.
     * @param MAC MAC address of antenna
     */
    @Override
    public void subscribeToAntenna(String MAC) {
        Vector params = new Vector();
        params.addElement(MAC);
        
        try {
            // The request is queued asynchronously, and this method returns before the server
            // answers. A RetryCallback built with the MAC, the listener vector and the client
            // receives the outcome.
            client.executeAsync(encodedStrings[182], params, new RetryCallback(MAC, listeners, client));
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Requests information on a specified antenna.
     * @param name Antenna identifier such as Mac address.
     */
    @Override
    public String getAntennaInfo(String name) {
        Vector params = new Vector();
        params.addElement(name);

        String result = "";

        try {

            // Unlike most query methods here, a fault is also pushed to every listener through
            // onServerError with the fault's code. Other exceptions are only logged, and empty
            // text is returned.
            Object obj = client.execute(encodedStrings[170], params);

            result = obj.toString();

        } catch (XmlRpcException xe) {

            log.error(encodedStrings[171] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[169], xe);
                      
            for (int m=0; ;) {
                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onServerError(xe.code, xe.toString());

                m++;
            }
                      
        } catch (Exception e) {
            log.error(e);
        }

        return result;
    }
        
    /**
     * Requests Antenna Server status.
     * @return Status of Antenna Server.
     */
    @Override
    public String getServerStatus() {
        String result = "";
        
        try {
            Object obj = client.execute(encodedStrings[115],new Vector());
            result = obj.toString();
        } catch (XmlRpcException xe) {
            log.error(encodedStrings[113] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[114], xe);
        } catch(Exception e) {
            log.error(e);
        }
        
        return result;
    }

    /**
     * Requests Antenna Server for id of antenna connected.
     * @return MAC of antenna detected.
     */
    @Override
    public String getAntennaId() {
        String result = "";
        try {
            log.info(encodedStrings[147]);
            // The reply's text is returned as the id; failures are logged and leave empty text.
            Object obj = client.execute(encodedStrings[150],new Vector());
            result = obj.toString();
            log.debug(encodedStrings[148] + result);
        } catch (XmlRpcException xe) {
            log.error(encodedStrings[149] + Integer.toString(xe.code), xe);
        } catch (Exception e) {
            log.error(e);
        }
        
        return result;
    }

    /**
     * Requests Antenna Server for number of antennas.
     */
    @Override
    public int getAntennaCount() {
        // Starting at ERROR_INT means a fault or other exception returns -2. A reply that is not
        // an integer, such as "n/a", returns UNKNOWN_INT (-1). The NumberFormatException catch
        // precedes the generic one because it is a subclass of it.
        int result = ERROR_INT;
        try {
            Object obj = client.execute(encodedStrings[144],new Vector());
            result = Integer.parseInt(obj.toString());
        } catch (XmlRpcException xe) {
            log.error(encodedStrings[143] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[142], xe);
        } catch (NumberFormatException nfe) {
            result = UNKNOWN_INT;
            log.error(encodedStrings[146], nfe);
        } catch (Exception e) {
            log.error(encodedStrings[145], e);
        }
        
        return result;
    }    
    
    /**
     * Requests current setting for Tilt.
     * @param MAC MAC address of antenna
     */
    @Override
    public float queryValue(String MAC)
    {
        Vector params = new Vector();  
        params.addElement(MAC);
        float result = ERROR_FLOAT;
        try {
            // The server replies in integer tenths: "75" gives 7.5 and "-12" gives -1.2. A decimal
            // reply such as "7.5" fails parseInt and yields UNKNOWN_FLOAT.
            Object m = client.execute(encodedStrings[135], params);
            float tilt = ((float) Integer.parseInt(m.toString())) / 10f;
            
            result = tilt;
            
        } catch (XmlRpcException xe) {
            result = ERROR_FLOAT;
            log.error(encodedStrings[138] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[136], xe);
        } catch (NumberFormatException nfe) {
            result = UNKNOWN_FLOAT;
            log.error(encodedStrings[137]);
        } catch (Exception e) {
            result = ERROR_FLOAT;
            log.error(e);
        } finally {
            // The outcome is written into every cached antenna whose MAC matches ignoring case,
            // including the -1 or -2 sentinels on failure, so cached values can hold sentinels.
            // Each cache element is cast to both AntennaInfo and AntennaConfig.
            for (int m=0; ;) {
                if (m >= antennas.size()) {
                    break;
                }
                
                AntennaInfo aic = (AntennaInfo) antennas.elementAt(m);
                if (aic.getMac().equalsIgnoreCase(MAC))
                {
                    ((AntennaConfig)antennas.elementAt(m)).setPower(result);
                }
                m++;
            }        
        }
        
        return result;

    }
    
    /**
     * Updates value for a particular antenna.
     * @param MAC MAC address of antenna
     * @param value Value to set as Tilt of antenna.
     */
    @Override
    public float setAntennaValue(String MAC, float value)
    {
  
        // The value is sent as truncated tenths, so 4.37 becomes 43. Because the call is
        // asynchronous, the method returns the requested value once the request is queued, not the
        // tilt the antenna reached; the TiltResultCallback receives the real outcome.
        Hashtable param = new Hashtable();
        float result = ERROR_FLOAT;

        param.put(encodedStrings[39], MAC);
        param.put(encodedStrings[42], 
                  new Integer((int)(value * 10)));

        Vector params = new Vector();
        params.addElement(param);
        
        try {
            client.executeAsync(encodedStrings[40], params, new TiltResultCallback(MAC, listeners, client));
            
            //No fail detected
            result = value;
            
        } catch (NumberFormatException nfe) {
            result = UNKNOWN_FLOAT;
            log.error(encodedStrings[41], nfe);
        } catch (Exception e) {
            log.error(e);
        } finally { 
            // As in queryValue, matching cached antennas are updated in finally, here with the
            // requested value or a sentinel.
            for (int m=0; ;) {
                if (m >= antennas.size()) {
                    break;
                }
                
                AntennaInfo aic = (AntennaInfo) antennas.elementAt(m);
                if (aic.getMac().equalsIgnoreCase(MAC))
                {
                    ((AntennaConfig)antennas.elementAt(m)).setPower(result);
                }
                m++;
            }
        }
        
        return result;
    }

    
    /**
     * Requests current server time.
     */
    @Override
    public Date getServerTime() {
        // Defaults to the epoch, Date(0). Callers get that on a fault, a null reply or a reply
        // that is not a Date, and faults also reach listeners through onServerError.
        Date result = new Date(0);

        try {
            
            Object obj = client.execute(encodedStrings[172], new Vector());
            
            log.info(encodedStrings[175] + obj.toString());
            
            result = (Date) obj;
            
        } catch (XmlRpcException xe) {
            
            log.error(encodedStrings[173] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[174], xe);
                      
            for (int m=0; ;) {
                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onServerError(xe.code, xe.toString());

                m++;
            }
                      
        } catch (Exception e) {
            log.error(e);
        }
        
        return result;
    }
    
    /**
     * Sends synchronization command to Antenna Server.
     * @param time Time to set in Antenna Server.
     */
    @Override
    public String syncTime(Date time) {
        
        Vector params = new Vector();
        params.addElement(time);
        
        String result = "";

        try {
            // The Date is passed as the single parameter; the reply text is returned, or empty
            // text after any failure.
            Object obj = client.execute(encodedStrings[84], params);
                             
            log.error(encodedStrings[85] + obj.toString());
            
            result = obj.toString();
            
        } catch (XmlRpcException xe) {
            log.error(encodedStrings[87] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[86], xe);
        } catch (Exception e) {
            log.error(e);
        }

        return result;
    }
    
    /**
     * Requests the active alarms.
     * @return List of active alarms.
     */
    @Override
	public Vector getActiveAlarms() {
        
        // A reply that is not a Vector raises ClassCastException in the cast; it is logged and the
        // empty vector is returned.
        Vector result = new Vector();
        
        try {
            
            Object obj = client.execute(encodedStrings[126],new Vector());
        
            log.error(encodedStrings[125] + obj.toString());
        
            result = (Vector) obj;
            
        } catch (XmlRpcException xe) {
            
            log.error(encodedStrings[124] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[123], xe);
                      
        } catch (Exception e) {
            
            log.error(e);
        }
        
	    return result; 
	}
    
    /**
     * Requests alarms for specified antenna.
     * @param MAC MAC address of antenna to query.
     */
    @Override
	public Vector getAntennaAlarms(String MAC) {
        
        // Faults reach listeners through onAlarmQueryFailed with the fault code; other failures
        // are only logged. Both return the empty vector.
        Vector params = new Vector();
        params.addElement(MAC);
            
        Vector result = new Vector();
        
        try {
            
            Object obj = client.execute(encodedStrings[127],params);
        
            log.error(encodedStrings[128] + obj.toString());
        
            result = (Vector) obj;
            
        } catch (XmlRpcException xe) {
            
            log.error(encodedStrings[130] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[129], xe);
                      
            for (int m=0; ;) {
                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onAlarmQueryFailed(xe.code, xe.toString());

                m++;
            }
        } catch (Exception e) {
            log.error(e);
        }
        
	    return result; 
	}
    
    
    /**
     * Fetches configuration and antenna values from the server and reports
     * the outcome to registered listeners.
     */
    @Override
	public void syncFromServer() {
        // Two calls run in order: the configuration table, then the antenna values. The second
        // runs only if the first succeeded. applyAntennaValues updates cached antenna types before
        // listeners are told, and each listener receives its own AntennaConfig2 built from both
        // replies.
        String exc = encodedStrings[122];
        // -1 marks a failure that was not an XML-RPC fault; faults overwrite it with the server's
        // own code.
        Integer code = -1;
        
        boolean success = false;
        
        Hashtable ac1 = new Hashtable();
        Vector ac2 = new Vector();
        
        try 
		{  
            // The first reply is cast to Hashtable and the second to Vector. A mismatched shape
            // throws ClassCastException, which is reported through onSyncFailed with code -1.
            Object m= client.execute(encodedStrings[118], new Vector());
        
            log.debug(encodedStrings[120] + m.toString());
            
            ac1 = (Hashtable) m;
            
            Object n = client.execute(encodedStrings[117], new Vector());
        
            log.debug(encodedStrings[121] + n);
            
            ac2 = (Vector) n;
            
            applyAntennaValues(ac2);
            
            success = true;
            
        } catch (XmlRpcException xe) {
            
            success = false;
            exc = xe.toString();
            code = xe.code;
            
            log.error(encodedStrings[116] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[119], xe);

        } catch (Exception e) {
            success = false;
            exc = e.toString();
            code = -1;
            
            log.error(e);
        } finally { 
            if (success) {
                for (int m=0; ;) {
                    if (m >= listeners.size()) {

                        break;
                    }
                    ((RpcListener)listeners.elementAt(m)).onSyncCompleted(new AntennaConfig2(ac1, ac2));

                    m++;
                }
            } else {
                for (int m=0; ;) {
                    if (m >= listeners.size()) {

                        break;
                    }
                    ((RpcListener)listeners.elementAt(m)).onSyncFailed(code, exc);

                    m++;
                }
            }
        }
	}
    
    
    /**
     * Fetches the server status and reports the outcome to registered listeners.
     */
    @Override
	public void syncStatus() {
        // Fetches only the status table. On success each listener gets an AntennaConfig2 with that
        // table and an empty antenna vector; on failure, onStatusFailed with the fault code or -1.
        String exc = encodedStrings[181];
        Integer code = new Integer(-1);
        
        boolean success = false;
        
        Hashtable ac1 = new Hashtable();
        
        try 
		{    
            Object m= client.execute(encodedStrings[179], new Vector());
        
            log.error(encodedStrings[180] + m.toString());
            
            ac1 = (Hashtable) m;
            
            success = true;
            
        } catch (XmlRpcException xe) {
            
            success = false;
            exc = xe.toString();
            code = new Integer(xe.code);
            
            log.error(encodedStrings[178] 
                      + Integer.toString(xe.code) 
                      + " " , xe);

        } catch (Exception e) {
            success = false;
            exc = e.toString();
            code = new Integer(-1);
            
            log.error(e);
        } finally { 
            if (success) {
                for (int m=0; ;) {
                    if (m >= listeners.size()) {

                        break;
                    }
                    ((RpcListener)listeners.elementAt(m)).onStatusReceived(new AntennaConfig2(ac1, new Vector()));

                    m++;
                }
            } else {
                for (int m=0; ;) {
                    if (m >= listeners.size()) {

                        break;
                    }
                    ((RpcListener)listeners.elementAt(m)).onStatusFailed(code
                        .intValue(), exc);

                    m++;
                }
            }
        }
	}

    /**
     * Requests name of this server.
     * @return Name of AscuServer.
     */
    @Override
    public String getServerName() {

        String result = "";

        try {

            Object obj = client.execute(encodedStrings[5],new Vector());
            log.error(encodedStrings[6] + obj.toString());   
            result = obj.toString();

        } catch (XmlRpcException e) {

            log.error(encodedStrings[4] 
                      + Integer.toString(e.code) 
                      + encodedStrings[3], e);

        } catch (Exception e) {
            log.error(e);
        }

        return result;
    }

    /**
     * Starts polling Ascu.
     * @param MAC MAC address of antenna to poll status for.
     */
    @Override
    public void startPolling(String MAC) {
        // The previous poller is told to shut down before being replaced, and the field then
        // refers only to the new one. The new poller shares the listener vector and the client.
        try {
            if (poller != null) {  
                poller.shutdown();
            }
        } catch(NumberFormatException nfe) {
	        throw nfe; 
        }

        poller = new Item(MAC, listeners, client);

        poller.start();
    }

    /**
     * Stops polling Ascu. 
     */
    @Override
    public void stopPolling() {
        // The field is kept after shutdown, so a later startPolling calls shutdown on it again
        // before replacing it.
        try {
            if (poller != null) {
                poller.shutdown();
            }
        } catch(NumberFormatException nfe) {
	        throw nfe; 
        }
    }   

    /**
     * Request a list of antennas to physical degree values.
     * @param MAC MAC address of antenna to query.
     */
    @Override
    public Vector queryAntennaIds(String MAC) {

        // Faults are reported through onAlarmQueryFailed, the same callback the alarm queries use.
        // The finally block stores the result, or the empty vector on failure, as the children of
        // every cached antenna whose MAC matches ignoring case.
        Vector params = new Vector();

        params.addElement(MAC);

        Vector result = new Vector();

        try {
            Object obj = client.execute(encodedStrings[132], params);

            log.error(encodedStrings[134] + obj.toString());

            result = (Vector) obj;

        } catch (XmlRpcException xe) {
            
            log.error(encodedStrings[133] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[131] , xe);
                      
            for (int m=0; ;) {
                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onAlarmQueryFailed(xe.code, xe.toString());

                m++;
            }

        } catch (Exception e) {
            log.error(e);
        } finally { 
            for (int m=0; ;) {
                if (m >= antennas.size()) {
                    break;
                }
                
                AntennaInfo aic = (AntennaInfo) antennas.elementAt(m);
                if (aic.getMac().equalsIgnoreCase(MAC))
                {
                    ((AntennaConfig)antennas.elementAt(m)).setChildren(result);
                }
                m++;
            }
        }

        return result;
    }    

    /**
     * Checks status of Antenna Server, and reports status to registered listeners.
     */
    @Override
    public void refreshState() {
        // The status table and the antenna list are fetched separately. success tracks the cell
        // table and alarm tracks the antenna list, and each flag drives its own pair of listener
        // callbacks.
        String exc = encodedStrings[81];
        Integer code = new Integer(-1);

        boolean success = false;
        boolean alarm = false;

        CellSettings cell = null;
        AntennaGroup state = null;

        try {

            // fetchStatusTable catches its own call failures and returns a table with a marker
            // entry; containsError then decides whether the table is used to build the cell
            // settings.
            Hashtable status = fetchStatusTable();
            
            if (!containsError(status)) {
                
                cell = new CellSettings(status);
                success = true;
            }
            
            // This local vector shadows the antennas field, yet loadAntennas still rebuilds the
            // field's cache from it. An empty list, which fetchEntries also returns on failure,
            // leaves alarm false.
            Vector antennas = fetchEntries();

            if (!antennas.isEmpty()) {
                loadAntennas(antennas);
                state = new AntennaGroup(antennas);
                alarm = true;
            }
            
            // Full state is requested only when both partial requests failed.
            if(!alarm && !success) {
            
                // The combined reply must be a vector with the cell table at index 0 and the
                // antenna list at index 1. Any other shape throws, and both parts are then
                // reported as failed.
                Object obj = client.execute(encodedStrings[83],new Vector());
                
                log.error(encodedStrings[80] + obj.toString());
              
                loadAntennas((Vector) ((Vector)obj).elementAt(1));
                
                cell = new CellSettings((Hashtable) ((Vector)obj).elementAt(0));
                state = new AntennaGroup((Vector) ((Vector)obj).elementAt(1));
            
                success = true;
                alarm = true;
            }
            
        } catch (XmlRpcException xe) {
            
            // Any exception resets both flags, so even a cell table obtained before the failure is
            // reported as failed.
            exc = xe.toString();
            code = new Integer(xe.code);
            success = false;
            alarm = false;
            log.error(encodedStrings[79] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[82], xe);

        } catch (Exception e) {
            exc = e.toString();
            code = new Integer(-1);
            success = false;
            alarm = false;
            log.error(e);
        } finally { 
            // Each listener receives exactly two callbacks: cell settings or their failure, then
            // the antenna group or its failure. When a part failed without an exception, code
            // stays -1 and exc keeps its initial message.
            for (int m=0; ;) {
                if (m >= listeners.size()) {

                    break;
                }
                if (success) {
                    ((RpcListener)listeners.elementAt(m)).onCellSettings(cell);
                } else {
                    ((RpcListener)listeners.elementAt(m)).onCellSettingsFailed(code, exc);
                }

                if (alarm) {
                    ((RpcListener)listeners.elementAt(m)).onAntennaGroup(state);
                } else {
                    ((RpcListener)listeners.elementAt(m)).onAntennaGroupFailed(code, exc);
                }

                m++;
            }
        }
    }

    /**
     * Retrieve status from Antenna Server.
     * @return Status of Antenna Server.
     */
    private Hashtable fetchStatusTable() {
        // On a fault, listeners also receive onServerError. In both failure cases a marker entry
        // with value 0 is added to the otherwise empty table before it is returned.
        Hashtable status = new Hashtable();

        try {
            Object obj = client.execute(encodedStrings[14],new Vector());
            log.error(encodedStrings[15] + obj.toString());
            status = (Hashtable) obj;
        } catch (XmlRpcException xe) {
            log.error(encodedStrings[13] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[12], xe);

            for (int m=0; ;) {

                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onServerError(xe.code, xe.toString());

                m++;
            }

            status.put(encodedStrings[16], new Integer(0));

        } catch (Exception e) {
            log.error(e.toString());
            status.put(encodedStrings[16], new Integer(0));
        }
        return status;
    }

    /**
     * Retrieve status from Antenna Server of Antennas and their settings.
     * @return List of antennas and their settings.
     */
    private Vector fetchEntries() {
        // Returns an empty vector on any failure, which refreshState reads as no antennas. Faults
        // also reach listeners through onServerError.
        Vector result = new Vector();
        try {
            Object obj = client.execute(encodedStrings[168],new Vector());
            log.error(encodedStrings[165] + obj.toString());
            result = (Vector) obj; 
        } catch (XmlRpcException xe) {
            log.error(encodedStrings[167] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[166], xe);

            for (int m=0; ;) {

                if (m >= listeners.size()) {

                    break;
                }
                ((RpcListener)listeners.elementAt(m)).onServerError(xe.code, xe.toString());

                m++;
            }

        } catch (Exception e) {
            log.error(e);
        }
        return result;
    }

    /**
     * Retrieves list of names of antennas connected.
     * @return List of antenna names currently managed by Ascu.
     */
    @Override
    public Vector getAntennaNames() {
        // Names come out in cache order, and every cache element must be an AntennaConfig for the
        // cast to succeed.
        Vector result = new Vector();

        for(Enumeration enumeration = antennas.elements(); enumeration.hasMoreElements();) {
            result.addElement(((AntennaConfig)enumeration.nextElement()).getName());
        }

        return result;
    }

    /**
     * Initializes list of antennas.
     */
    public void setAntennas(Vector newAntennas) {
        // The given vector becomes the cache itself, so later loadAntennas calls clear and refill
        // the caller's vector.
        antennas = newAntennas;
    }

    /**
     * Does nothing.
     * @param enabled Ignored.
     */
    public void setEnabled(boolean enabled) {

    }
    
    /**
     * Sets client version.
     */
    public void setClientVersion(String version) {
        clientVersion = version;
    }
    
    /**
     * Searches for an antenna based on its identification.
     * @param MAC MAC of matching antenna.
     * @return Info of antenna matching MAC address.
     */
    @Override
    public AntennaInfo findAntenna(String MAC) {
        // The match here is exact and case-sensitive, unlike the equalsIgnoreCase matches in
        // queryValue, setAntennaValue and queryAntennaIds. The first match wins, and null is
        // returned when nothing matches or the cache is empty. A null MAC throws once the cache
        // holds an element.
        AntennaInfo result = null;

        for(Enumeration enumeration = antennas.elements(); enumeration.hasMoreElements();) {
            AntennaInfo m = (AntennaInfo)enumeration.nextElement();
            if(MAC.equals(m.getMac())){
                result = m;

                break;
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Adds a new listener to this client.
     * @param listener Listener to be added.
     */
    @Override
    public void addListener(RpcListener listener) {
       
        // Listeners are kept unique by equals, so adding the same listener again, here or through
        // startWebServer, has no effect.
        try {
            if(!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        } catch(NumberFormatException nfe) {
	        throw nfe; 
        }
    }
    
    /**
     * Removes a listener from this client.
     * @param listener Listener to be removed.
     */
    @Override
    public void removeListener(RpcListener listener) {
        try {
            if(listeners.contains(listener)) {
                // Vector.remove(Object) drops only the first equal element, which is enough
                // because addListener and startWebServer keep entries unique.
                listeners.remove(listener);
            }
        } catch(NumberFormatException nfe){
	        throw nfe; 
        }
    }
    
    /**
     * Returns the antennas currently loaded in this client.
     * @return List of antennas.
     */
     @Override
     public Vector getAntennas() {
         // Returns the live cache, not a copy; changes made by the caller show up in this client
         // and the other way round.
         return antennas;
     }    

    /**
     * Starts thread for calling AntennaServer.
     */ 
    @Override
    public void startThread() {
        // The connecting work runs in a ConnectTask that is given this client.
        AsyncTask task = new ConnectTask(this);
        task.start();
    }

    /**
     * Stops operation of this client.
     */
    @Override
    public void stopRunning() {
        // Does nothing unless running is set. running is cleared only after stopPinging returns,
        // so if monitor is null or stopping throws, running stays true and listeners receive
        // onStopFailed with code -1.
        if (running) {
            try {
                monitor.stopPinging();
                running = false;
                for (int m=0; ;) {
                    if (m >= listeners.size()) {

                        break;
                    }
                    ((RpcListener)listeners.elementAt(m)).onStopped();

                    m++;
                }
            } catch (Exception e) {
                log.error(e);
                for (int m=0; ;) {
                    if (m >= listeners.size()) {

                        break;
                    }
                    ((RpcListener)listeners.elementAt(m)).onStopFailed(-1,e.toString());
                    m++;
                }
            }
        }
    }

    /**
     * Ping Antenna Server regularly for its status.
     */
    @Override
    public synchronized void startMonitoring(int periodMs) {
        // Synchronized so two callers cannot both create a Pinger. The pinger is built once with
        // the first period; later calls reuse it and only pass the new period to startPinging.
        try {
            if (monitor == null) {
                monitor = new Pinger(this, client, periodMs);
            }
            monitor.startPinging(periodMs);
        } catch (Exception e) {
            log.error(e);
        }
    }
    
    /**
     * Raises alarm for an antenna.
     * @param alarmTable Table containing alarm information.
     */
    @Override
    public String raiseAlarm(Hashtable alarmTable) {
        // Turns an incoming alarm table into an Alarm and hands it to every listener. It returns
        // the acknowledgement text, or the exception text on any failure, instead of throwing.
        try {
            
            log.error(encodedStrings[77] + alarmTable.toString());
            
            SimpleDateFormat formatter 
                = new SimpleDateFormat(encodedStrings[61]);

            int family = -1;
            int severity = -1;

            String typeText = (String) alarmTable.get(encodedStrings[65]);

            // The type text chooses the family, case-insensitively, from four table values, giving
            // 18, 17, 16 or 19; any other or missing type leaves -1.
            if (encodedStrings[72].equalsIgnoreCase(typeText)) {
                family = 18;
            } else if (encodedStrings[68].equalsIgnoreCase(typeText)) {
                family = 17;
            } else if (encodedStrings[70].equalsIgnoreCase(typeText)) {
                family = 16;
            } else if (encodedStrings[62].equalsIgnoreCase(typeText)) {
                family = 19;
            }

            // The module entry must be a numeric string. Otherwise parseInt throws, and the method
            // returns the exception text without notifying any listener.
            int module = Integer.parseInt((String) 
                                          alarmTable.get(encodedStrings[67]));

            String severityText = (String) alarmTable.get(encodedStrings[69]);

            // The first pair of checks yields 1 or 2. The third check is a separate if, so a match
            // there sets 3 whatever came before, and unmatched text leaves -1.
            if (encodedStrings[73].equalsIgnoreCase(severityText)) {
                severity = 1;
            } else if (encodedStrings[74].equalsIgnoreCase(severityText)) {
                severity = 2;
            }
            if (encodedStrings[78].equalsIgnoreCase(severityText)) {
                severity = 3;
            }

            String message = (String) alarmTable.get(encodedStrings[76]);
            // The time entry must be a Date; it is formatted with the pattern taken from the
            // string table.
            String time = formatter.format((Date)alarmTable.get(encodedStrings[64]));
            String byAlarm = (String) alarmTable.get(encodedStrings[63]);

            // Fields the table does not provide are passed as -1, empty details, empty maps or an
            // empty list.
            Alarm currentAlarm = 
                new Alarm (family, 
                           module, 
                           severity, 
                           -1, 
                           -1, 
                           message, 
                           new AlarmDetails(), 
                           time, 
                           new HashMap(), 
                           new HashMap(), 
                           byAlarm, 
                           -1, 
                           -1, 
                           -1, 
                           -1, 
                           -1, 
                           -1, 
                           encodedStrings[71], 
                           -1, 
                           encodedStrings[66], 
                           -1, 
                           new ArrayList(), 
                           -1);

            for (Enumeration m=listeners.elements(); ;) {
                if (!m.hasMoreElements()) {

                    break;
                }
                ((RpcListener)m.nextElement()).onAlarm(currentAlarm);
            }

            return encodedStrings[75];

        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Sends command to antenna server.
     * @param code Command supported by Antenna Server.
     */
    public void sendCommand(int code) {
        // Neither the caller nor the listeners learn the outcome: the reply is only logged, and
        // failures are only logged.
        try {
            
            Vector params = new Vector();

            params.addElement(new Integer(code));

            Object obj = client.execute(encodedStrings[10],params);

            log.error(encodedStrings[11] + obj.toString());
            
        } catch (XmlRpcException xe) {
            
            log.error(encodedStrings[9] 
                      + Integer.toString(xe.code) 
                      + encodedStrings[8], xe);
                      
        } catch (Exception e) {
            
            log.error(e);
            
        }
    }
    
    /**
     * Logs debug info.
     * @param message Message to log.
     */
    public void logDebug(String message) {
        log.debug(encodedStrings[52] + message);
    }

    // Decryption code
    private static final String[] encodedStrings;

    static {
        // Builds the table from which every request name, key and log prefix in this class is
        // read. It runs once at class load, before any instance field such as clientVersion reads
        // from it, and each entry is passed through decode.
        String[] strings = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
        };
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode(strings[index]);
        }
        encodedStrings = strings;
    }

    /**
     * XORs each character with a key chosen by its position.
     */
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index modulo 5, cycling through five
        // values. For example, index 7 gives 7 % 5 = 2 and so key 35, while index 9 gives 4 and
        // falls to the default case. Running the routine twice restores the input.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(chars).intern();
    }
}
