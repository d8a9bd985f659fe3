package com.nokia.em.bts.coreasset.ascu;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * Monitors the connection to the antenna server: each period, while the client runs, it asks
 * the server for its antenna count. When the server stops answering the client's listeners are
 * told the client stopped, when it answers again that it started.
 */
class Pinger extends Thread
{
   /**
    * Constructor.
    *
    * @param owner     Client whose server is monitored.
    * @param client    The client's XML-RPC client.
    * @param periodMs  Time between two checks.
    */
   Pinger(AntennaRpcClient owner, XmlRpcClient client, int periodMs)
   {
      this.owner = owner;
      this.periodMs = periodMs;
      setDaemon(true);
   }

   /**
    * Sets the period and starts monitoring if it has not started yet.
    *
    * @param periodMs  Time between two checks.
    */
   synchronized void startPinging(int periodMs)
   {
      this.periodMs = periodMs;
      pinging = true;
      notifyAll();
      if (!isAlive())
      {
         start();
      }
   }

   /**
    * Ends monitoring.
    */
   synchronized void stopPinging()
   {
      pinging = false;
      notifyAll();
   }

   public void run()
   {
      boolean stopped = false;
      try
      {
         while (waitPeriod() && owner.isRunning())
         {
            if (owner.getAntennaCount() < 0)
            {
               if (!stopped)
               {
                  owner.stopAllListeners();
               }
               stopped = true;
            }
            else if (stopped)
            {
               owner.startAllListeners();
               stopped = false;
            }
         }
      }
      catch (InterruptedException e)
      {
         // interrupted: monitoring ends
      }
   }

   private synchronized boolean waitPeriod() throws InterruptedException
   {
      wait(periodMs);
      return pinging;
   }

   private final AntennaRpcClient owner;
   private int periodMs;
   private boolean pinging = true;
}
