/*
 * Connects the owning AntennaRpcClient to its server in the background and reports the result to
 * the owner's listeners. doWork holds the owner's lock, rebuilds the server address, and, if the
 * owner is not yet running, builds a fresh XML-RPC client and probes it with an antenna count. A
 * count of zero or more marks the owner running, replaces its Pinger and calls connected on each
 * listener. A negative count or an exception reaches listeners as connectFailed with code -1.
 */
package com.nokia.em.bts.coreasset.ascu;

import org.apache.xmlrpc.XmlRpcClient;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * The <code>ConnectTask</code> class is a <code>AsyncTask</code> implementation. It tries
 * to connect to the server and notifies the listeners of the outcome. 
 */
class ConnectTask extends AsyncTask
{
   /**
     * Constructor.
     *
     * @param        owner
     */
   ConnectTask(AntennaRpcClient owner)
   {
      super();
      this.owner = owner;

   }


   /**
    * Creates the client, checks the server and starts the connection monitor.
    *
    * @return       Object
    * @exception    Exception 
    */
   protected Object doWork() throws Exception
   {
      // Two tasks for the same owner cannot both pass the running check at once.
      synchronized (owner) 
      {          

         // A non-numeric port throws here, outside the try, so it leaves doWork without any
         // listener being told.
         owner.clientVersion = com.nokia.em.poseidon.comm.http.UrlBuilder.build(
               strings[0], 
               owner.host, 
               Integer.parseInt(owner.port),
               owner.endpoint);

         if (!owner.running) 
         {
            try 
            {
               // If the constructor fails, the client stays null rather than keeping the old one.
               owner.client = null;
               owner.client = new XmlRpcClient(owner.clientVersion);
               // Only the sign of the count is used.
               int antennaCount = owner.getAntennaCount();                                 
                  
               if( antennaCount >= 0 )
               {
                  owner.running = true;
                  
                  /** ----[ Start the connection monitor ]------------ */
                  if (owner.monitor != null)
                     owner.monitor.interrupt();
                  
                  // The old monitor is interrupted first so that one Pinger watches the new
                  // client.
                  owner.monitor = new Pinger(
                        owner, owner.client, 15000);
                  owner.monitor.start();
                  
                  /** ---------------------------------------------------------*/

                  for (int i=0; i<owner.listeners.size(); i++) 
                  {                    
                     ((RpcListener)owner.listeners.elementAt(i)).connected();
                  }
               }
               else
               {                  
                  for (int i=0; i<owner.listeners.size(); i++) 
                  {
                     ((RpcListener)owner.listeners.elementAt(i)).connectFailed(
                           -1,
                           strings[1]);
                  }                            
               }               
            }
            catch (Exception e) 
            {
               owner.log.error(e);
               for (int i=0; i<owner.listeners.size(); i++) 
               {
                  ((RpcListener)owner.listeners.elementAt(i)).connectFailed(
                        -1,
                        e.toString());
               }
            }
         }
         // The outcome travels only through listener callbacks.
         return null;
      }
   }

   /**
    * Reverses the XOR masking of the string table.
    */
   private static String decode(String encoded)
   {
      // Each character is XORed with one of five keys chosen by its index mod 5, so index 7 uses
      // the case-2 key.
      char[] chars = encoded.toCharArray();
      int i = 0;
      while (i < chars.length)
      {
         int key;
         switch (i % 5)
         {
            case 0: key = 34; break;
            case 1: key = 41; break;
            case 2: key = 37; break;
            case 3: key = 80; break;
            default: key = 56; break;
         }
         chars[i] = (char)(chars[i] ^ key);
         i++;
      }
      return new String(chars).intern();
   }

   /**
   *  Reference to the AntennaRpcClient
   */
   final AntennaRpcClient owner;
   private static final String[] strings;

   static {
      String[] encoded = { "", "" };
      strings = new String[encoded.length];
      for (int i=0; i<encoded.length; i++)
      {
         strings[i] = decode(encoded[i]);
      }
   }
}
