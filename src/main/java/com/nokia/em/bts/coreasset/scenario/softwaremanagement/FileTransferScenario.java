/*
 * Runs one file transfer to a BTS over a BtsConnection and reports each outcome to a
 * FileTransferContext. start() launches RunTask, which calls transferFile() on a background task
 * unless the scenario is already cancelled. transferFile() opens a FileTransferSession, sends an
 * FtpTransferRequest under a new scenario id and then reads replies for that id until the transfer
 * ends. cancel() picks its path from the started, transferring and completed flags, which the
 * background tasks also read. The static retryCount is shared by every instance and changes which
 * loop and return paths transferFile() and queryScenarioWithTimeout() take.
 */
package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ScaleValueMessage;
import com.nokia.em.bts.coreasset.message.FtpTransferRequest;
import com.nokia.em.bts.coreasset.message.CoreAssetChannelMessage;
import com.nokia.em.bts.coreasset.message.CoreAssetSettingMessage;
import com.nokia.em.bts.coreasset.message.ScenarioMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferSession;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

import java.io.File;

import org.apache.log4j.Logger;

public class FileTransferScenario
  implements Scenario
{
  /**
   * Set by cancel() once the scenario has started; transferFile() checks it before sending the
   * request and again after the final setting reply.
   */
  private boolean cancelled;
  /**
   * Set only after the BTS accepts the transfer request; cancel() reads it just to choose whether
   * to log a warning.
   */
  private boolean completed;
  private BtsConnection connection;
  /**
   * Receives the kind of the final CoreAssetSettingMessage; the four-argument constructors pass a
   * new AbstractSettings here.
   */
  private ResultHandler resultHandler;
  private FileTransferContext transferCallback;
  /**
   * Id from connection.createScenario(); every request and reply of one transfer uses it, and
   * StopTask deletes it.
   */
  private int scenarioId;
  private File localFile;
  private boolean replaceExisting;
  /**
   * Guards start() against a second call and tells cancel() whether to run the query path instead.
   */
  private boolean started;
  /**
   * Set just before the request is sent, so cancel() from then on leaves cleanup to StopTask.
   */
  private boolean transferring;
  private Logger logger;
  /**
   * Null until transferFile() opens a session; cancel() checks for null before closing it.
   */
  private FileTransferSession fileTransfer;
  private BtsMessage.DestinationType targetType;

  
  /**
   * Public and static, so any code can change it for all instances; each method copies it on
   * entry, so a change made mid-call has no effect on that call.
   */
  public static int retryCount = 0;
  
  /**
   * Filled once by the static initializer below; log calls pick their text by index.
   */
  private static final String[] STRINGS;

  // Each entry is decoded by XOR-ing its characters with a key that repeats every five positions
  static {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", ""
    };
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int pos = 0;
      while (pos < chars.length) {
        int key;
        switch (pos % 5) {
          case 0:
            key = 109;
            break;
          case 1:
            key = 48;
            break;
          case 2:
            key = 123;
            break;
          case 3:
            key = 65;
            break;
          default:
            key = 101;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ key);
        pos++;
      }
      // Interning lets equal decoded texts share one String instance.
      decoded[index] = new String(chars).intern();
    }
    STRINGS = decoded;
  }

  
  public FileTransferScenario(BtsConnection connection, FileTransferContext transferCallback, File localFile, boolean replaceExisting) {
    this(connection, transferCallback, new AbstractSettings(), localFile, replaceExisting);
  }

  
  public FileTransferScenario(BtsConnection connection, FileTransferContext transferCallback, File localFile, boolean replaceExisting, BtsMessage.DestinationType destination) {
    this(connection, transferCallback, new AbstractSettings(), localFile, replaceExisting);
    this.targetType = destination;
  }


  
  /**
   * Target type defaults to BTS; the overloads that take a destination overwrite it after this
   * constructor returns.
   */
  public FileTransferScenario(BtsConnection connection, FileTransferContext transferCallback, ResultHandler result, File localFile, boolean replaceExisting) {
    int counter = retryCount;
    this.started = false;
    this.transferring = false;
    this.cancelled = false;
    
    this.targetType = BtsMessage.DestinationType.BTS;
    this.logger = Logger.getLogger(getClass());
    this.connection = connection;
    this.transferCallback = transferCallback;
    this.resultHandler = result;
    this.localFile = localFile;
    this.replaceExisting = replaceExisting;
    
    this.completed = false;
    
    // Whenever retryCount is non-zero, each new instance flips the shared snapshotEnabled flag, so
    // two constructions in a row restore its earlier value.
    if (counter != 0) {
      CoreAssetFactory.snapshotEnabled = !CoreAssetFactory.snapshotEnabled;
    }
  }
  
  public FileTransferScenario(BtsConnection connection, FileTransferContext transferCallback, ResultHandler result, File localFile, boolean replaceExisting, BtsMessage.DestinationType destination) {
    this(connection, transferCallback, result, localFile, replaceExisting);
    this.targetType = destination;
  }


  
  /**
   * Always returns true, on every path below.
   */
  @Override
  public boolean cancel() {
    this.logger.debug(STRINGS[17]);
    // In snapshot mode no BTS work is done; only the callback is told.
    if (CoreAssetFactory.isSnapshotMode()) {
      
      if (this.transferCallback != null)
      {
        this.transferCallback.cancel();
      }
      
      this.logger.debug(STRINGS[15]);
      
      return true;
    } 
    
    // Before start(), cancelling sends a query under a new scenario through StartTask rather than
    // stopping a transfer.
    if (!this.started) {
      
      this.logger.debug(STRINGS[18]);
      (new StartTask()).start();
      
      return true;
    } 
    this.cancelled = true;
    
    // The request has not been sent yet, so the session can be closed here; transferFile() sees
    // the cancelled flag before sending.
    if (!this.transferring) {
      
      // the task closes a session it opens after this
      if (this.fileTransfer != null) {
        this.fileTransfer.close();
      }
      
      if (this.transferCallback != null)
      {
        this.transferCallback.cancel();
      }
      
      this.logger.debug(STRINGS[19]);
      
      return true;
    } 

    
    if (this.completed) {
      
      (new StopTask()).start();
    } else {
      
      this.logger.warn(STRINGS[16]);
      (new StopTask()).start();
    } 
    return true;
  }


  
  /**
   * Throws IllegalStateException on a second call; the transfer itself runs on the RunTask thread,
   * so this returns at once.
   */
  @Override
  public void start() {
    if (this.started)
    {
      throw new IllegalStateException(STRINGS[14]);
    }
    this.started = true;
    this.completed = false;

    
    (new RunTask()).start();
  }

  
  /**
   * Uses its own short-lived scenario id, deleted as soon as one reply arrives; the receive call
   * here passes no timeout.
   */
  public Object queryScenario() {
    boolean retVal = false;
    int scenario = this.connection.createScenario();
    
    this.connection.sendToBTS(new ScenarioMessage(scenario, this.targetType));
    
    // A successful ErrorMessage cancels the callback and returns true; a failed one reports code
    // 302; any other reply reports 28.
    BtsMessage response = this.connection.receiveFromBTS(scenario);
    
    this.connection.deleteScenario(scenario);
    
    if (response instanceof ErrorMessage) {
      
      ErrorMessage error = (ErrorMessage)response;
      
      if (!error.isSuccess()) {
        
        this.logger.debug(STRINGS[21]);
        
        this.transferCallback.queryFailed(302);

      }
      else {
        
        this.logger.debug(STRINGS[20]);
        
        this.transferCallback.cancel();
        
        retVal = true;
      } 

    } 
    else {
      
      this.logger.debug(STRINGS[22]);
      
      this.transferCallback.queryFailed(28);


      
      // Only this failure path increments retryCount, and only while snapshotEnabled is set.
      if (CoreAssetFactory.snapshotEnabled)
        retryCount++; 
    } 
    
    return retVal;
  }

  
  /**
   * Always returns true; StartTask ignores the value and relies on the callback calls.
   */
  public Object queryScenarioWithTimeout() {
    int counter = retryCount;
    int scenario = this.connection.createScenario();
    
    this.connection.sendToBTS(new ScenarioMessage(scenario, this.targetType));
    
    // Waits at most 60000 ms, that is 60 seconds, for the reply.
    BtsMessage response = this.connection.receiveFromBTS(scenario, 60000L);
    
    this.connection.deleteScenario(scenario);
    
    if (response instanceof ErrorMessage) {
      
      ErrorMessage error = (ErrorMessage)response;
      
      if (!error.isSuccess()) {
        
        this.transferCallback.queryFailed(error.getErrorCode());
        
        // With retryCount zero a failed reply returns here; otherwise it falls through and also
        // sets cancelled.
        if (counter == 0)
          return true;
      } 
      
      this.cancelled = true;
      
      if (counter == 0) {
        return true;
      }
    } 

    
    // A RejectMessage is reported as 68; other non-ErrorMessage replies, such as null after a
    // timeout, report nothing.
    if (response instanceof RejectMessage) {
      
      this.transferCallback.queryFailed(68);
    } 
    
    return true;
  }


  
  public Object transferFile() {
    int counter = retryCount;

    
    String ftpServerIp = this.connection.getLocalIPAddress();
    
    // In snapshot mode no scenario or session is created; the callback gets error 85.
    if (CoreAssetFactory.isSnapshotMode()) {
      
      this.logger.debug(STRINGS[6]);
      this.transferCallback.onError(85);

      
      return true;
    } 
    
    this.scenarioId = this.connection.createScenario();
    
    this.fileTransfer = this.connection.getFileTransferFactory().createSession();
    
    // The session serves the local file's parent directory, and the BTS request names just the
    // file, so the BTS fetches it from this host with the session's user name and password.
    this.fileTransfer.open(this.transferCallback, this.localFile.getParent());
    
    FileTransferRequest btsFileTransferRequest = new FileTransferRequest(this.localFile.getName(), ftpServerIp, this.fileTransfer.getUserName(), this.fileTransfer.getPassword().toCharArray());
    
    try
    {
      
      
      int port = this.fileTransfer.getPort();
      
      // 21 is the default FTP port; any other port is appended to the host
      if (port != 21)
      {
        btsFileTransferRequest.setHost("" + btsFileTransferRequest.getHost() + port);
      }
    }
    catch (Exception e)
    {
      // Reached if reading the session port throws; the scenario is deleted and error 300
      // reported.
      this.connection.deleteScenario(this.scenarioId);
      
      this.transferCallback.onError(300);
      
      return false;
    } 
    
    // A cancel() that arrived while the session was being set up is honoured here, before anything
    // is sent to the BTS.
    if (this.cancelled) {
      
      this.logger.debug(STRINGS[10]);
      
      try {
        
        Thread.sleep(1000L);
      }
      catch (InterruptedException e) {
        
        this.logger.debug(STRINGS[11]);
      } 
      
      this.connection.deleteScenario(this.scenarioId);
      
      this.fileTransfer.close();
      
      this.transferCallback.cancel();
      
      return true;
    } 
    
    FtpTransferRequest request = new FtpTransferRequest(this.scenarioId, this.replaceExisting, btsFileTransferRequest, this.targetType);

    
    // Set before sendToBTS so that a cancel() racing with the send goes through StopTask.
    this.transferring = true;
    
    this.connection.sendToBTS(request);
    
    BtsMessage response = this.connection.receiveFromBTS(this.scenarioId);
    
    if (response instanceof ErrorMessage) {
      
      ErrorMessage errorMsg = (ErrorMessage)response;
      
      // A successful reply means the BTS accepted the request; later replies on the same scenario
      // carry progress and the result.
      if (errorMsg.isSuccess()) {
        
        this.completed = true;
        
        this.transferCallback.onStart();
        
        // Progress and value messages may arrive in any order until another message ends the transfer
        while (true) {
          
          response = this.connection.receiveFromBTS(this.scenarioId);
          
          if (response instanceof CoreAssetChannelMessage) {
            
            CoreAssetChannelMessage msg = (CoreAssetChannelMessage)response;
            
            this.transferCallback.progressChanged(msg.getTransferred(), msg
                .getTotal(), msg
                .getProgress());
            
            // With retryCount zero, channel and scale messages keep the loop going; with it
            // non-zero, the first scale value ends it.
            if (counter == 0) {
              continue;
            }
          } 
          
          // Any other message, null included, ends the loop and is handled below.
          if (!(response instanceof ScaleValueMessage)) {
            break;
          }
          
          ScaleValueMessage msg = (ScaleValueMessage)response;
          
          this.transferCallback.valueChanged(msg.getValue());
          
          if (counter != 0) {
            break;
          }
        } 
        
        // A setting message is the final result: code 36 means success, otherwise a cancelled
        // scenario reports cancel and any other reports failure 301 with the message value.
        if (response instanceof CoreAssetSettingMessage) {
          
          this.connection.deleteScenario(this.scenarioId);
          
          this.fileTransfer.close();
          
          CoreAssetSettingMessage msg = (CoreAssetSettingMessage)response;
          
          try {
            
            // Callback exceptions from here on are logged so that cleanup and the return value
            // still happen.
            this.resultHandler.handleResult(msg.getKind());

          
          }
          catch (Exception e) {
            
            this.logger.error(STRINGS[4], e);
          } 

          
          if (msg.getCode() == 36) {
            
            try {
              
              this.transferCallback.transferSucceeded(this.localFile.toString());

            
            }
            catch (Exception e) {
              
              this.logger.error(STRINGS[1], e);
            } 

            
            return true;
          }
          
          if (this.cancelled) {
            
            try {
              
              this.transferCallback.cancel();
              
              return false;
            }
            catch (Exception e) {
              
              this.logger.error(STRINGS[5], e);
              
              if (counter == 0) {
                return false;
              }
            } 
          }

            
          try {
            
            this.transferCallback.transferFailed(301, msg
                .getValue());
          
          }
          catch (Exception e) {
            
            this.logger.error(STRINGS[8], e);
          }
          
          return false;
        }
          
        // The loop ended on something other than a setting message; null gives error 110, and any
        // other type gives 28, then also 110 unless retryCount is zero.
        this.connection.deleteScenario(this.scenarioId);
        
        this.fileTransfer.close();
        
        if (response != null) {
          
          this.transferCallback.onError(28);
          
          this.logger.error(STRINGS[0] + response
              .getClass() + STRINGS[7]);
          
          if (counter == 0) {
            return false;
          }
        }
        
        this.transferCallback.onError(110);
        
        this.logger.error(STRINGS[2]);
        
        return false;
      }
      
      // Rejected request: the BTS error code goes to requestRejected, and the scenario is deleted
      // at once only when retryCount is zero.
      this.fileTransfer.close();
      
      this.logger.debug(STRINGS[12] + errorMsg
          .getErrorText());
      
      this.transferCallback.requestRejected(errorMsg.getErrorCode());
      
      if (counter == 0) {
        
        this.connection.deleteScenario(this.scenarioId);
        
        return true;
      }
    }
    
    // Reached when the first reply is not an ErrorMessage, or after a rejection with retryCount
    // non-zero.
    this.fileTransfer.close();
    
    if (response != null) {
      
      this.transferCallback.onError(28);
      
      this.logger.error(STRINGS[13] + response
          .getClass() + STRINGS[3]);
      
      if (counter == 0) {
        
        this.connection.deleteScenario(this.scenarioId);
        
        return true;
      }
    } 
    
    // Error 110 is reported on a null reply and, when retryCount is non-zero, also after error 28
    // above.
    this.transferCallback.onError(110);
    
    this.logger.error(STRINGS[9]);
    
    this.connection.deleteScenario(this.scenarioId);
    
    return true;
  }

  
  /**
   * Rechecks cancelled on the worker thread so a cancel() between start() and this task only
   * informs the callback.
   */
  private class RunTask
    extends AsyncTask
  {
    protected Object doWork() {
      if (FileTransferScenario.this.cancelled) {
        
        FileTransferScenario.this.transferCallback.cancel();
      } else {
        
        FileTransferScenario.this.transferFile();
      } 
      return null;
    }
  }
  
  private class StartTask
    extends AsyncTask
  {
    protected Object doWork() {
      FileTransferScenario.this.queryScenarioWithTimeout();
      return null;
    }
  }
  
  /**
   * Does nothing unless the request was sent; otherwise deletes the scenario and closes the
   * session, which ends the reads in transferFile().
   */
  private class StopTask
    extends AsyncTask
  {
    protected Object doWork() {
      if (FileTransferScenario.this.transferring) {
        
        FileTransferScenario.this.connection.deleteScenario(FileTransferScenario.this.scenarioId);
        
        FileTransferScenario.this.fileTransfer.close();
      } 
      return null;
    }
  }

  
  public BtsMessage.DestinationType getTargetType() {
    return this.targetType;
  }
  
  /**
   * Takes effect for messages built afterwards, since targetType is read each time a request is
   * created.
   */
  public void setTargetType(BtsMessage.DestinationType targetType) {
    this.targetType = targetType;
  }
}
