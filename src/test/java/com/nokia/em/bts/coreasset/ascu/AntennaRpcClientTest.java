/*
 * JUnit tests of AntennaRpcClient against an AscuStandIn XML-RPC server on a local port. Each test
 * queues the server's answers in call order with answer(...), drives the client, and then checks
 * three things: the values the client returns, the argument vectors the server recorded in
 * getCalls(), and the events the RecordingListener got in order. Setup points the client at the
 * server's port and registers the listener. Teardown stops polling and the client's running thread
 * before shutting the server down. Most tests begin with connect(), which queues the count the
 * connection needs.
 */
package com.nokia.em.bts.coreasset.ascu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.nokia.em.bts.standin.AscuStandIn;

public class AntennaRpcClientTest {

    private AscuStandIn ascu;
    private AntennaRpcClient client;
    private RecordingListener listener;

    @Before
    public void connectToTheStandIn() throws Exception {
        ascu = new AscuStandIn();
        client = new AntennaRpcClient();
        client.setHost("localhost");
        client.setPortWhenStopped(String.valueOf(ascu.getPort()));
        listener = new RecordingListener();
        client.addListener(listener);
    }

    @After
    public void stop() {
        client.stopPolling();
        client.stopRunning();
        ascu.shutdown();
    }

    private void connect() throws Exception {
        // The count 2 answers the connection's first call; connect() then blocks until the
        // listener records connected.
        ascu.answer(2);
        client.startThread();
        listener.expect("connected");
    }

    /**
     * Queued as an answer, this fault reaches the client with its code, as the later expect calls
     * on that code check.
     */
    private static XmlRpcException fault(int code) {
        return new XmlRpcException(code, "fault " + code);
    }

    /** The text of a fault as the client reports it. */
    private static String text(int code) {
        // The expected text names XmlRpcException twice before the fault message; code 7, for
        // example, ends in "fault 7".
        return "org.apache.xmlrpc.XmlRpcException: org.apache.xmlrpc.XmlRpcException: fault " + code;
    }

    /**
     * Takes keys and values alternately, so it needs an even count: table("a", 1, "b", 2) gives
     * {a=1, b=2}.
     */
    private static Hashtable table(Object... keysAndValues) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    private static Vector vector(Object... values) {
        return new Vector(Arrays.asList(values));
    }

    /**
     * Antenna description with band 3 and tilt limits 10 to 100; antenna("m1") is named A-m1.
     */
    private static Hashtable antenna(String mac) {
        return table("name", "A-" + mac, "mac", mac, "type", "RET", "band", 3, "maxTilt", 100, "minTilt", 10);
    }

    /**
     * Status reading with tilt 25 and target 30; refreshReportsCellAndAntennas shows tilt 25
     * arriving as 2.5.
     */
    private static Hashtable reading(String mac) {
        return table("name", "A-" + mac, "mac", mac, "type", "RET", "status", "OK", "tilt", 25, "targetTilt", 30);
    }

    private Vector lastCall() {
        return ascu.getCalls().get(ascu.getCalls().size() - 1);
    }

    @Test
    public void connectAsksTheAntennaCount() throws Exception {
        connect();
        // The first recorded call is the count query, sent with an empty argument vector.
        assertEquals(vector(), ascu.getCalls().get(0));
    }

    @Test
    public void connectFailsOnANegativeCountOrWithoutServer() throws Exception {
        // A negative count fails the connection with code -1 and empty text. With the server shut
        // down, the client reports the same.
        ascu.answer(-1);
        client.startThread();
        listener.expect("connectFailed", -1, "");
        ascu.shutdown();
        client.startThread();
        listener.expect("connectFailed", -1, "");
    }

    @Test
    public void monitoringReportsTheServerStoppingAndStartingAndStopEndsIt() throws Exception {
        connect();
        // The queued count has been used by connect, so the monitor's next poll, 100 ms later,
        // gets no answer and reports onStop. Queuing another count brings onStart.
        client.startMonitoring(100);
        listener.expect("onStop");
        ascu.answer(2);
        listener.expect("onStart");
        client.stopRunning();
        Object[] call;
        // Other events may come before onStopped, so the loop skips them instead of expecting
        // onStopped next.
        do {
            call = listener.next();
        } while (!"onStopped".equals(call[0]));
    }

    @Test
    public void pollingReportsTheAntennaStatusUntilStopped() throws Exception {
        connect();
        ascu.answer("tilting");
        client.startPolling("m1");
        listener.expect("statusReceived", "m1", "tilting", "");
        client.stopPolling();
        // The status poll is recorded with the MAC as its only argument.
        assertEquals(vector("m1"), lastCall());
    }

    @Test
    public void listsAreGivenAsSentElseEmptyAndQueryFaultsAreReported() throws Exception {
        connect();
        AntennaConfig antenna = new AntennaConfig("A1", "kind", "RET", 0, 0, "m1");
        client.setAntennas(vector(antenna));
        // Five answers for five calls: the list for fetchAntennaList, and a non-list that makes
        // fetchAllAntennas return an empty vector. Then the active alarms, a fault 7 that makes
        // getAntennaAlarms return empty and report onAlarmQueryFailed, and the ids queryAntennaIds
        // returns and also stores as the cached antenna's children.
        ascu.answer(vector("a1", "a2"), "not a list", vector("m1"), fault(7), vector(10, 20));
        assertEquals(vector("a1", "a2"), client.fetchAntennaList("t1"));
        assertEquals(vector("t1"), lastCall());
        assertEquals(vector(), client.fetchAllAntennas());
        assertEquals(vector(""), lastCall());
        assertEquals(vector("m1"), client.getActiveAlarms());
        assertEquals(vector(), client.getAntennaAlarms("m1"));
        listener.expect("onAlarmQueryFailed", 7, text(7));
        assertEquals(vector(10, 20), client.queryAntennaIds("m1"));
        assertEquals(vector(10, 20), antenna.getChildren());
    }

    @Test
    public void serverFactsAreTheAnswerElseTheirMark() throws Exception {
        connect();
        Date time = new Date(1234000);
        // Seven answers for seven calls. A state comes first, then a fault that leaves the server
        // name empty. Three counts follow: 4, then a non-number giving UNKNOWN_INT, then a fault
        // giving ERROR_INT. Last come a time, and a fault 9 that makes getServerTime return
        // Date(0) and report onServerError.
        ascu.answer("idle", fault(3), 4, "many", fault(3), time, fault(9));
        assertEquals("idle", client.getCurrentState());
        assertEquals("", client.getServerName());
        assertEquals(4, client.getAntennaCount());
        assertEquals(AntennaRpcClient.UNKNOWN_INT, client.getAntennaCount());
        assertEquals(AntennaRpcClient.ERROR_INT, client.getAntennaCount());
        assertEquals(time, client.getServerTime());
        assertEquals(new Date(0), client.getServerTime());
        listener.expect("onServerError", 9, text(9));
    }

    @Test
    public void queryValueGivesDegreesAndCachesThemOnTheAntenna() throws Exception {
        connect();
        AntennaConfig antenna = new AntennaConfig("A1", "kind", "RET", 0, 0, "m1");
        client.setAntennas(vector(antenna));
        // An answer of 25 comes back as 2.5, a value in tenths, and is cached as the antenna's
        // power. "n/a" gives UNKNOWN_FLOAT, and a fault gives ERROR_FLOAT.
        ascu.answer(25, "n/a", fault(2));
        assertEquals(2.5f, client.queryValue("m1"), 0f);
        assertEquals(2.5f, antenna.getPower(), 0f);
        assertEquals(vector("m1"), lastCall());
        assertEquals(AntennaRpcClient.UNKNOWN_FLOAT, client.queryValue("m1"), 0f);
        assertEquals(AntennaRpcClient.ERROR_FLOAT, client.queryValue("m1"), 0f);
        assertEquals(antenna, client.findAntenna("m1"));
        assertEquals(vector("A1"), client.getAntennaNames());
    }

    @Test
    public void setTiltSendsTenthsAndReportsARefusal() throws Exception {
        connect();
        AntennaConfig antenna = new AntennaConfig("A1", "kind", "RET", 0, 0, "m1");
        client.setAntennas(vector(antenna));
        // The answers "-1" and -1 both lead to setTiltError -1 with text "-1", yet setAntennaValue
        // still returns and caches the requested 3.5.
        ascu.answer("-1", -1);
        assertEquals(3.5f, client.setAntennaValue("m1", 3.5f), 0f);
        listener.expect("setTiltError", -1, "-1");
        assertEquals(3.5f, antenna.getPower(), 0f);
        // 3.5 goes out as 35 tenths in the second recorded call, the first being connect's count
        // query.
        assertEquals(vector(table("", 35)), ascu.getCalls().get(1));
        client.setAntennaValue("m1", 1f);
        listener.expect("setTiltError", -1, "-1");
    }

    @Test
    public void setTiltFailsOnAnAnswerThatIsNoNumber() throws Exception {
        connect();
        // A non-numeric answer gives setTiltFailed for m1 with empty text; only the event's first
        // three fields are compared.
        ascu.answer("busy");
        client.setAntennaValue("m1", 1f);
        Object[] call = listener.next();
        assertEquals(Arrays.asList("setTiltFailed", "m1", ""), Arrays.asList(call).subList(0, 3));
    }

    @Test
    public void subscribeReportsAnOtherAnswerOrAFault() throws Exception {
        connect();
        // "denied" fails the first subscription with resultFailed -1 and that text. The second
        // answer, 5, comes back as a status event for m1 with empty text.
        ascu.answer("denied", 5);
        client.subscribeToAntenna("m1");
        listener.expect("resultFailed", -1, "denied");
        assertEquals(vector("m1"), lastCall());
        client.subscribeToAntenna("m1");
        Object[] call = listener.next();
        assertEquals(Arrays.asList("statusReceived", "m1", ""), Arrays.asList(call).subList(0, 3));
    }

    @Test
    public void registrationSendsTheTowerAndReportsTheStatus() throws Exception {
        connect();
        Callback sector = new Callback() {
            public String getId() { return "s1"; }
            public String getName() { return "sector"; }
            public String getType() { return "type"; }
            public String getVersion() { return "1"; }
        };
        // Tower of two antennas, each with minTilt 10. The registration call carries three
        // arguments: the second is a one-entry table holding T1, and the third holds one entry of
        // 10 per antenna.
        AntennaConfig2 tower = new AntennaConfig2(table("", "tower", "id", "T1"), vector(antenna("m1"), antenna("m2")));
        // The first answer leads to setStatusOk, and "refused" to setStatusFailed with that text.
        // A null sector ends in onRegistrationFailed -1 with empty text.
        ascu.answer("", "refused");
        client.reportConfig(sector, tower);
        listener.expect("setStatusOk");
        Vector call = lastCall();
        assertEquals(3, call.size());
        assertEquals(table("", "T1"), call.get(1));
        assertEquals(vector(table("", 10), table("", 10)), call.get(2));
        client.reportConfig(sector, tower);
        listener.expect("setStatusFailed", -1, "refused");
        client.reportConfig(null, tower);
        listener.expect("onRegistrationFailed", -1, "");
    }

    @Test
    public void statusReportSucceedsWhenCheckedElseByUpdate() throws Exception {
        connect();
        AntennaGroup group = new AntennaGroup(vector(reading("m1")));
        // In the check call a reading is reduced to its status, so reading("m1") goes out as OK.
        // After a "mismatch" check answer, the client sends a two-argument update call, whose
        // answer decides the result.
        ascu.answer("", new Hashtable());
        client.reportStatus(new CellSettings(), group);
        listener.expect("onUpdateSucceeded");
        assertEquals(vector(vector(table("", "OK"))), ascu.getCalls().get(1));
        ascu.answer("mismatch", "");
        client.reportStatus(new CellSettings(), group);
        listener.expect("onUpdateSucceeded");
        assertEquals(2, lastCall().size());
    }

    @Test
    public void statusReportFailsOnAnOtherUpdateAnswerOrNoCell() throws Exception {
        connect();
        // After "mismatch", the update answer "stale" fails the report. A null cell fails it too,
        // and both cases report onUpdateFailed -1 with empty text.
        ascu.answer("mismatch", "stale");
        client.reportStatus(new CellSettings(), new AntennaGroup(vector(reading("m1"))));
        listener.expect("onUpdateFailed", -1, "");
        client.reportStatus(null, new AntennaGroup(vector()));
        listener.expect("onUpdateFailed", -1, "");
    }

    @Test
    public void refreshReportsCellAndAntennas() throws Exception {
        connect();
        // The cell table and the reading list are answered in that order, and each is reported as
        // its own event.
        ascu.answer(table("cellId", "C1"), vector(reading("m1")));
        client.refreshState();
        Object[] cell = listener.next();
        assertEquals("onCellSettings", cell[0]);
        assertEquals("C1", ((CellSettings) cell[1]).getCellId());
        Object[] group = listener.next();
        assertEquals("onAntennaGroup", group[0]);
        assertEquals(2.5f, ((AntennaGroup) group[1]).get(0).getTilt(), 0f);
    }

    @Test
    public void refreshAsksTheFullStateWhenBothPartsFail() throws Exception {
        connect();
        // Both part queries fail: the first gets a non-table, and the second a fault 4 reported as
        // onServerError. The client then asks for the full state, whose vector holds the cell
        // table and then the reading list.
        ascu.answer("no table", fault(4), vector(table("cellId", "C2"), vector(reading("m2"))));
        client.refreshState();
        listener.expect("onServerError", 4, text(4));
        assertEquals("C2", ((CellSettings) listener.next()[1]).getCellId());
        assertEquals("m2", ((AntennaGroup) listener.next()[1]).get(0).getMac());
    }

    @Test
    public void refreshFailsBothPartsWithoutServer() throws Exception {
        connect();
        ascu.shutdown();
        client.refreshState();
        Object[] call;
        // Without a server, onServerError events, any number of them, come before the two part
        // failures.
        do {
            call = listener.next();
        } while ("onServerError".equals(call[0]));
        assertEquals("onCellSettingsFailed", call[0]);
        assertEquals("onAntennaGroupFailed", listener.next()[0]);
    }

    @Test
    public void syncBuildsTheTower() throws Exception {
        connect();
        AntennaConfig cached = new AntennaConfig("X", "kind", "RET", 0, 0, "m1");
        client.setAntennas(vector(cached));
        Hashtable entry = antenna("m1");
        entry.put("", "X");
        // Answers in call order: the tower table and antenna list for syncFromServer, then the
        // status table for syncStatus.
        ascu.answer(table("", "tower"), vector(entry), table("id", "T9"));
        client.syncFromServer();
        Object[] call = listener.next();
        assertEquals("onSyncCompleted", call[0]);
        AntennaConfig2 tower = (AntennaConfig2) call[1];
        assertEquals("tower", tower.getName());
        assertEquals("m1", tower.getAntenna(0).getMac());
        // the table's one hidden key names the cached antenna and gives its value
        assertEquals("X", cached.getType());
        client.syncStatus();
        call = listener.next();
        assertEquals("onStatusReceived", call[0]);
        assertEquals("T9", ((AntennaConfig2) call[1]).getId());
    }

    @Test
    public void faultCodesReachTheSyncAndStatusListeners() throws Exception {
        connect();
        // Faults 11 and 12 pass their codes to onSyncFailed and onStatusFailed. A non-table answer
        // fails the sync with code -1.
        ascu.answer(fault(11), "no table", fault(12));
        client.syncFromServer();
        listener.expect("onSyncFailed", 11, text(11));
        client.syncFromServer();
        assertEquals(Arrays.asList("onSyncFailed", -1), Arrays.asList(listener.next()).subList(0, 2));
        client.syncStatus();
        listener.expect("onStatusFailed", 12, text(12));
    }

    @Test
    public void callbackServerRegistersItsPortAndAnswersTheAscu() throws Exception {
        connect();
        int port;
        // Binding port 0 and closing the socket gives a port that was free a moment before, for
        // the callback server to use.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ascu.answer("registered");
        assertEquals("registered", client.startWebServer(port, listener));
        // The registration call carries the callback port, and startWebServer returns the server's
        // answer, "registered".
        assertEquals(vector(table("", port)), lastCall());
        // A raiseAlarm call carrying the string "5" is answered with a ClassCastException text and
        // leaves the listener with no recorded event.
        Object answer = new XmlRpcClient("http://localhost:" + port + "/").execute(".raiseAlarm",
                vector(table("", "5")));
        assertTrue(answer.toString(), answer.toString().startsWith("java.lang.ClassCastException"));
        assertTrue(listener.calls.isEmpty());
    }
}
