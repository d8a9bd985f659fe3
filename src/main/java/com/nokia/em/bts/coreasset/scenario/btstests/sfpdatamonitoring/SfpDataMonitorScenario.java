/*
 * Runs a monitoring scenario on a BTS connection and reports results to a DataMonitorListener.
 * start marks the scenario running and starts a BeginTask, whose doWork calls begin; begin creates
 * a scenario id, subscribes for notifications and sends a start message, waiting up to 60000 ms
 * for the reply. While subscribed, each NodeMessage notification is wrapped in MonitoringData and
 * passed to dataReceived. cancel starts a StopTask that sends a stop message for the same id, so
 * stopping depends on begin having set scenarioId. The running flag is read and written only under
 * the instance lock.
 */
package com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.NodeMessage;
import com.nokia.em.bts.coreasset.message.StartScenarioMessage3;
import com.nokia.em.bts.coreasset.message.StopScenarioMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BtsNotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import org.apache.log4j.Logger;

public class SfpDataMonitorScenario
    implements Scenario, BtsNotificationListener
{

    public SfpDataMonitorScenario(BtsConnection connection, DataMonitorListener listener)
    {
        int count = SfpDataMonitorScenario.startCount;
        // The destination defaults to BTS; the three-argument constructor replaces it after
        // delegating here.
        destination = BtsMessage.DestinationType.BTS;
        this.connection = connection;
        this.listener = listener;
        logger = Logger.getLogger(getClass());
        running = false;

        if (count != 0)
        {
            CoreAssetFactory.snapshotEnabled = !CoreAssetFactory.snapshotEnabled;
        }
    }

    public SfpDataMonitorScenario(BtsConnection connection, DataMonitorListener listener, BtsMessage.DestinationType destination)
    {
        this(connection, listener);
        this.destination = destination;
    }

    // Throws IllegalStateException when the scenario is already running.
    @Override
    public void start()
    {
        int count = SfpDataMonitorScenario.startCount;

        if (isRunning())
            throw new IllegalStateException(strings[0]);

        // In snapshot mode the listener gets failure code 85 and the scenario is never marked
        // running, so a later start may be tried again.
        if (CoreAssetFactory.isSnapshotMode())
        {
            logger.debug(strings[1]);
            listener.startFailed(85);
            return;
        }

        // Running is set before the task starts, so a second start call throws even while the
        // start reply is still pending.
        setRunning(true);

        new BeginTask().start();

        if (CoreAssetFactory.snapshotEnabled)
        {
            count++;
            SfpDataMonitorScenario.startCount = count;
        }
    }

    public void unsubscribe()
    {
        connection.unsubscribeNotification(this);
    }

    
    /**
     * Returns true without waiting; the stop result reaches the listener later through
     * stopSucceeded or stopFailed.
     */
    @Override
    public boolean cancel()
    {
        new StopTask().start();
        return true;
    }

    protected void begin()
    {
        // The id is kept in a field because executeStart, executeStop and the cleanup calls all
        // address the scenario by it.
        scenarioId = connection.createScenario();

        connection.subscribeNotification(this);
        executeStart();
    }

    private void executeStart()
    {
        int count = SfpDataMonitorScenario.startCount;

        connection.sendToBTS(new StartScenarioMessage3(scenarioId, destination));
        BtsMessage response = connection.receiveFromBTS(scenarioId, 60000L);

        handling:
        {
            // A reject reports code 68.
            if (response instanceof RejectMessage)
            {
                listener.startFailed(68);
                if (count == 0)
                    break handling;
            }
            if (response instanceof ErrorMessage)
            {
                ErrorMessage errorMessage = (ErrorMessage)response;
                // A successful reply is the only path that returns before cleanup, leaving the
                // subscription active and running true.
                if (errorMessage.isSuccess())
                {
                    listener.startSucceeded();
                    return;
                }
                listener.startFailed(errorMessage.getErrorCode());
                if (count == 0)
                    break handling;
            }
            // Any other non-null reply reports code 28; a null reply reaches cleanup without any
            // listener call.
            if (response != null)
            {
                listener.startFailed(28);
            }
        }
        // Anything but a successful start ends the scenario.
        connection.unsubscribeNotification(this);
        connection.deleteScenario(scenarioId);
        setRunning(false);
    }

    final void executeStop()
    {
        int count = SfpDataMonitorScenario.startCount;
        // Any stored response for this id is cleared before stop is sent, and then the stop reply
        // is read for the same id.
        connection.clearPreviousResponse(scenarioId);

        connection.sendToBTS(new StopScenarioMessage(scenarioId, destination));
        BtsMessage response = connection.receiveFromBTS(scenarioId, 60000L);

        if (response instanceof ErrorMessage)
        {

            ErrorMessage errorMessage = (ErrorMessage)response;
            if (!errorMessage.isSuccess())
            {
                listener.stopFailed(errorMessage.getErrorCode());
                if (count == 0)
                    return;
            }
            // On success the listener is told first, then running is cleared, the subscription
            // removed and the scenario deleted.
            listener.stopSucceeded();
            setRunning(false);
            connection.unsubscribeNotification(this);
            connection.deleteScenario(scenarioId);
            if (count == 0)
                return;
        }
        if (response instanceof RejectMessage)
        {
            listener.stopFailed(68);
            if (count == 0)
                return;
        }
        if (response != null)
        {
            listener.stopFailed(28);
        }

    }

    /**
     * Notifications that are not NodeMessage instances are ignored.
     */
    public void btsNotificationReceived(BtsMessage msg)
    {
        if (msg instanceof NodeMessage)
        {
            NodeMessage nodeMessage = (NodeMessage)msg;
            listener.dataReceived(new MonitoringData(nodeMessage.getNode()));
        }
    }

    /**
     * Both accessors lock on the instance, so a value written by a task's doWork is visible to the
     * check in start.
     */
    private synchronized void setRunning(boolean running)
    {
        this.running = running;
    }

    private synchronized boolean isRunning()
    {
        return running;
    }

    // Reverses the XOR obfuscation applied to the string literals.
    private static String decode(String s)
    {
        char ac[] = s.toCharArray();
        int l = 0;
        // Each character is XOR-ed with a key character picked by its position modulo 5, and the
        // result is interned.
        while(l < ac.length)
        {
            char c1;
            switch(l % 5)
            {
            case 0:
                c1 = '\f';
                break;

            case 1:
                c1 = 'm';
                break;

            case 2:
                c1 = '^';
                break;

            case 3:
                c1 = 'N';
                break;

            default:
                c1 = '\032';
                break;
            }
            ac[l] = (char)(ac[l] ^ c1);
            l++;
        }
        return (new String(ac)).intern();
    }

    private int scenarioId;
    private DataMonitorListener listener;
    private BtsConnection connection;
    private BtsMessage.DestinationType destination;
    private boolean running;
    private Logger logger;
    /**
     * This public static counter is shared by all instances; start increments it only when
     * snapshotEnabled is true.
     */
    public static int startCount;

    private static final String strings[];
    static 
    {
        strings = new String[] {
            decode(""),
            decode("")
        };
    }

	/**
	 * doWork calls begin and returns null, so the task yields no result value.
	 */
	class BeginTask
	    extends AsyncTask
	{
	    public Object doWork()
	    {
	        begin();
	        return null;
	    }
	
	}

	class StopTask
	    extends AsyncTask
	{

	    /**
	     * Calls executeStop and returns null; any outcome goes through the listener.
	     */
	    public Object doWork()
	    {
	        executeStop();
	        return null;
	    }
	
	}
}
