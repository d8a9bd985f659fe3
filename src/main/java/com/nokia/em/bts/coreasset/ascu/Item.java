package com.nokia.em.bts.coreasset.ascu;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcClient;

/**
 * Polls the antenna server for the status of one antenna every two seconds, until shut down,
 * and reports each answer to the listeners.
 */
class Item extends Thread
{
   /**
    * Constructor.
    *
    * @param mac        MAC address of the polled antenna.
    * @param listeners  Listeners told of each status.
    * @param client     XML-RPC client of the antenna server.
    */
   Item(String mac, Vector listeners, XmlRpcClient client)
   {
      this.mac = mac;
      this.listeners = listeners;
      this.client = client;
      setDaemon(true);
   }

   /**
    * Ends polling.
    */
   void shutdown()
   {
      polling = false;
      interrupt();
   }

   public void run()
   {
      Vector params = new Vector();
      params.addElement(mac);
      while (polling)
      {
         try
         {
            Object status = client.execute("", params);
            for (int i = 0; i < listeners.size(); i++)
            {
               ((RpcListener) listeners.elementAt(i)).statusReceived(mac, status.toString(), "");
            }
         }
         catch (Exception e)
         {
            log.error(e);
         }
         try
         {
            Thread.sleep(POLL_MS);
         }
         catch (InterruptedException e)
         {
            // shut down
         }
      }
   }

   private final String mac;
   private final Vector listeners;
   private final XmlRpcClient client;
   private volatile boolean polling = true;
   private Logger log = Logger.getLogger(getClass());

   private static final int POLL_MS = 2000;
}
