package com.nokia.em.bts.coreasset.ascu;

import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.AsyncCallback;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;

/**
 * The <code>RetryCallback</code> class implements the callback that is called when 
 * a response message is received from the server. Depending on the result, the status
 * is polled again from the server until a final answer arrives, and the listeners are
 * notified.
 *
 */
public class RetryCallback implements AsyncCallback
{             
    /**
    * Constructor.
    *
    * @param host   Host identifier. 
    * @param listeners  The listeners to the antenna server.
    * @param handler    The antenna server handler.
    */
   public RetryCallback(String host, List listeners, XmlRpcHandler handler)
   {
      
      this.host = host;
      this.listeners = listeners;
      this.handler = handler;

   }

    /**
    * Handles the result of the asynchronous call.
    *
    * @param        result
    * @param        url
    * @param        method
    */
   public void handleResult(Object result, URL url, String method)
   {
      String status = strings[5];
      
      if (strings[9].equalsIgnoreCase((String)result))
      {
         
         Vector params = new Vector();         
         params.addElement(host);         
      
         //wait for a while before calling the antenna back
         try 
         {
            Thread.sleep(RETRY_DELAY_MS);
         }
         catch (Exception interrupted) 
         {
            log.error(interrupted);
         }                  
         
         //loop until we get a response
         while (!strings[3].equalsIgnoreCase(status))
         {            
            try 
            {
               Object resultobj = handler.execute(strings[2], params);
               log.debug(strings[1] + resultobj.toString());
               
               Hashtable  response = findResponse(resultobj);               
               status = (String)((Vector)response.get(strings[6])).elementAt(0);
               
               if (strings[13].equalsIgnoreCase(status)
                     || strings[11].equalsIgnoreCase(status)
                     || strings[12].equalsIgnoreCase(status)
                     || strings[4].equalsIgnoreCase(status))
               {  
                  if (strings[10].equalsIgnoreCase(status))
                  {
                     notifyDone();
                     return;
                  }
                  //get again after a while
               }
               else
               {
                  notifyStatus(status);                         
                  return;
               }
            }
            catch (XmlRpcException xmlrpce) 
            {                  
               log.error(strings[7] + Integer.toString(xmlrpce.code) + strings[14], xmlrpce);                  
               notifyError(xmlrpce);               
            }
            catch (Exception e) 
            {
               log.error(e);                  
            }         
         
            try 
            {
               Thread.sleep(RETRY_DELAY_MS);
            }
            catch (Exception e) 
            {
               log.error(strings[8], e);                  
            }
         }         
      }
      else
      {
         for (int i=0; i<listeners.size(); i++)
         {
            ((RpcListener)listeners.get(i)).resultFailed(-1, (String)result);
         }
      }
   }

    /**
    * Notifies the listeners of a failed asynchronous call.
    *
    * @param        exception
    * @param        url
    * @param        method
    */
   public void handleError(Exception exception, URL url, String method)
   {
      for (int i=0; i<listeners.size(); i++)
      {
         ((RpcListener)listeners.get(i)).statusReceived(
               host, strings[15], exception.toString());
      }
   }
   
   private Hashtable findResponse(Object response)
   {
      Hashtable table = null;
      Vector vec = (Vector)response;
      
      for (int i=0; i<vec.size(); i++)
      {
         table = (Hashtable)vec.elementAt(i);
         if (table.containsValue(host)) 
         {
            break;
         }
      }
      return table;
   }
   
   private void notifyStatus(String status)
   {
      for (int i=0; i<listeners.size(); i++)
      {
         ((RpcListener)listeners.get(i)).statusReceived(
               host, status, strings[0]);
      }
   }
   
   private void notifyDone() 
   {
      for (int i=0; i<listeners.size(); i++)
      {
         ((RpcListener)listeners.get(i)).completed(host);
      }
   }
   
   private void notifyError(XmlRpcException xmlrpce) 
   {
      for (int i=0; i<listeners.size(); i++)
      {
         ((RpcListener)listeners.get(i)).resultFailed(
               xmlrpce.code, xmlrpce.toString());
      }
   }
   
   /**
    * Reverses the XOR masking of the string table.
    */
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      int i = 0;
      while (i < chars.length)
      {
         int key;
         switch (i % 5)
         {
            case 0: key = 36; break;
            case 1: key = 69; break;
            case 2: key = 33; break;
            case 3: key = 37; break;
            default: key = 78; break;
         }
         chars[i] = (char)(chars[i] ^ key);
         i++;
      }
      return new String(chars).intern();
   }
   
   private String host = "";
   private List listeners = new Vector();
   private XmlRpcHandler handler = null;

   private static final int RETRY_DELAY_MS = 2000; //delay between retries
   private Logger log = Logger.getLogger(getClass());
   private static final String[] strings;

   static {
      String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
      strings = new String[encoded.length];
      for (int i=0; i<encoded.length; i++)
      {
         strings[i] = decode(encoded[i]);
      }
   }

}
