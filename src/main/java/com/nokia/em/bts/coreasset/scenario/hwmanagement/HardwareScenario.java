/*
 * Runs a two-step hardware scenario against one BTS over a BtsConnection and reports each outcome
 * to the ScenarioHandler under btsId. start runs configure on an AsyncTask: it creates a scenario
 * id, sends CreateScenarioMessage2 and waits up to 60000 ms for a reply. cancel runs activate on
 * another AsyncTask, which sends ActivateMessage on the same scenarioId field, so it relies on
 * configure having set that id first. HardwareFlags.Holder.flag, read at the start of each step,
 * decides whether a failed reply returns at once or falls through to the later branches.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ActivateMessage;
import com.nokia.em.bts.coreasset.message.CreateScenarioMessage2;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import org.apache.log4j.Logger;

public class HardwareScenario
    implements Scenario
{

    /**
     * Delegates to initialize; target keeps its field default of BTS.
     */
    public HardwareScenario(BtsConnection btsConnection, ScenarioHandler scenarioHandler, int btsId)
    {
        initialize(btsConnection, scenarioHandler, btsId);
    }

    public HardwareScenario(BtsConnection btsConnection, ScenarioHandler scenarioHandler, int btsId, BtsMessage.DestinationType destinationtype)
    {
        // The destination type is assigned after delegation, so it replaces the BTS default.
        this(btsConnection, scenarioHandler, btsId);
        target = destinationtype;
    }

    private void initialize(BtsConnection btsConnection, ScenarioHandler scenarioHandler, int btsId)
    {
        logger = Logger.getLogger(getClass());
        connection = btsConnection;
        handler = scenarioHandler;
        this.btsId = btsId;
        started = false;
    }

    @Override
    public void start()
    {
        // started is cleared only when configure fails or activate succeeds, so a second start
        // after a successful configure throws until activation completes.
        if(started)
            throw new IllegalStateException(MESSAGES[0]);
        // Set before the task is launched, so a repeated start call throws even while configure is
        // still running.
        started = true;
        (new ConfigureTask()).start();
    }

    @Override
    public boolean cancel()
    {
        (new ActivateTask()).start();
        // Returns true at once; the real activation result reaches the caller only through the
        // handler callbacks.
        return true;
    }

    protected Object activate()
    {
        boolean flag = HardwareFlags.Holder.flag;
        connection.sendToBTS(new ActivateMessage(scenarioId, btsId, target));
        // A null reply fails both instanceof checks below and ends in the generic failure with
        // code 28.
        BtsMessage btsmessage = connection.receiveFromBTS(scenarioId, 60000L);
        if(btsmessage instanceof ErrorMessage)
        {
            ErrorMessage errormessage = (ErrorMessage)btsmessage;
            // An ErrorMessage can also report success; only a non-success one counts as a failure.
            if(!errormessage.isSuccess())
            {
                handler.activationFailed(btsId, errormessage.getErrorCode());
                if(!flag)
                    return Boolean.valueOf(false);
            }
            handler.activationSucceeded(btsId);
            // Activation success deletes the scenario and clears started, so the scenario can be
            // started again.
            connection.deleteScenario(scenarioId);
            started = false;
            return Boolean.valueOf(true);
        }
        if(btsmessage instanceof RejectMessage)
        {
            handler.activationFailed(btsId, 68);
            // With the flag set, a RejectMessage falls through to the generic error, so the
            // handler receives failure code 68 and then code 28.
            if(!flag)
                return Boolean.valueOf(false);
        }
        logger.error(MESSAGES[3]);
        handler.activationFailed(btsId, 28);
        return Boolean.valueOf(false);
    }

    protected Object configure()
    {
        boolean flag = HardwareFlags.Holder.flag;
        // In snapshot mode, no scenario is created and the failure (code 85) is reported, yet the
        // method returns true.
        if(CoreAssetFactory.isSnapshotMode())
        {
            logger.debug(MESSAGES[1]);
            handler.configurationFailed(btsId, 85);
            return Boolean.valueOf(true);
        }
        // Kept in a field because activate sends ActivateMessage on this same scenario id.
        scenarioId = connection.createScenario();
        connection.sendToBTS(new CreateScenarioMessage2(scenarioId, btsId));
        BtsMessage btsmessage = connection.receiveFromBTS(scenarioId, 60000L);
        // Each break failed jumps to the shared cleanup after this block; the success return
        // inside it leaves the scenario alive for activate.
        failed:
        {
            if(btsmessage instanceof ErrorMessage)
            {
                ErrorMessage errormessage = (ErrorMessage)btsmessage;
                if(!errormessage.isSuccess())
                {
                    handler.configurationFailed(btsId, errormessage.getErrorCode());
                    if(!flag)
                        break failed;
                }
                handler.configurationSucceeded(btsId);
                return Boolean.valueOf(true);
            }
            if(btsmessage instanceof RejectMessage)
            {
                handler.configurationFailed(btsId, 68);
                if(!flag)
                    break failed;
            }
            logger.error(MESSAGES[2]);
            handler.configurationFailed(btsId, 28);
        }
        // Reached only on failure; clearing started lets start be called again.
        started = false;
        connection.deleteScenario(scenarioId);
        return Boolean.valueOf(false);
    }

    public BtsMessage.DestinationType getTarget()
    {
        return target;
    }

    public void setTarget(BtsMessage.DestinationType destinationtype)
    {
        target = destinationtype;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded)
    {
        // Each character is XORed with a mask chosen by its index mod 5, so the mask pattern
        // repeats every five characters; the result is interned.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while(i < chars.length)
        {
            int mask;
            switch(i % 5)
            {
            case 0:
                mask = 126;
                break;
            case 1:
                mask = 124;
                break;
            case 2:
                mask = 54;
                break;
            case 3:
                mask = 30;
                break;
            default:
                mask = 126;
                break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    private BtsConnection connection;
    private ScenarioHandler handler;
    private int scenarioId;
    private boolean started;
    private int btsId;
    private Logger logger;
    private BtsMessage.DestinationType target = BtsMessage.DestinationType.BTS;
    /**
     * Decoded once, when the class is initialised.
     */
    private static final String[] MESSAGES = {
        decode(""), decode(""), decode(""), decode("")
    };

    /**
     * An inner (non-static) class, so doWork can call the enclosing instance's configure; the
     * returned Boolean becomes the task's result.
     */
    class ConfigureTask extends AsyncTask
    {

        protected Object doWork()
        {
            return configure();
        }

        ConfigureTask()
        {
        }
    }

    class ActivateTask extends AsyncTask
    {

        protected Object doWork()
        {
            return activate();
        }

        ActivateTask()
        {
        }
    }

}
