/*
 * Runs a file download exchange with a BTS over a BtsConnection. start() hands this scenario to a
 * ScenarioRunner, and execute(int) opens a scenario handle, sends a StartScenarioMessage and waits
 * for the reply. A FileListMessage reply goes to handleFileList, which starts a FileTransfer for
 * each transferable request, sends one FileRequestMessage naming the started files and reports
 * completion; an empty list can be retried after a delay. The nested TransferListener relays
 * transfer callbacks to the ScenarioListener, pairing them with file names taken in queue order
 * from pendingNames and pendingFiles. cancel() swaps the listener, interrupts the current handle
 * and cancels transfers still registered in activeTransfers.
 */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.StartScenarioMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.ScenarioFiles;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferException;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.message.FileListMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/*
 * <p> Implements file download scenario. 
 * </p>
 * 
 * @see  com.nokia.em.bts.coreasset.scenario.Scenario Scenario
 */
public class FileDownloadScenario implements Scenario {
	private final Logger logger;
	private final BtsConnection connection;

	/**
	 * Not final because cancel() replaces it with a NullScenarioListener; every report from
	 * execute, handleFileList and TransferListener goes through this field.
	 */
	private ScenarioListener listener;
	private int btsId;

	/**
	 * filePath stays null unless a path constructor sets it, and is passed as given into the
	 * StartScenarioMessage.
	 */
	private String filePath = null;
	/**
	 * -1 means no flags were given; execute then builds the StartScenarioMessage without the flags
	 * argument.
	 */
	private int fileFlags = -1;
	/**
	 * When null, transfers keep the destination path the transfer sets for itself; otherwise files
	 * are saved under this directory.
	 */
	private File localDirectory = null;
	
	/**
	 * Queues of the same file names in start order: TransferListener.onComplete and onError take
	 * the head of pendingNames, while onError and onProgress(path, size) take the head of
	 * pendingFiles.
	 */
	protected List<String> pendingNames;
	protected List<String> pendingFiles;
	/**
	 * Holds a transfer only while its start call runs, so cancel() can reach transfers that are
	 * still being started.
	 */
	private List<FileTransfer> activeTransfers;
	/**
	 * Set anew on each execute call; all sends, receives and the final deleteScenario of one
	 * attempt use it, and cancel() interrupts it.
	 */
	private int scenarioHandle;
	/**
	 * Status of the latest FileListMessage; 27 allows a retry of an empty list and 36 selects the
	 * reportFile form without a code in onError.
	 */
	private int resultCode;
    /**
     * Decides whether the FileRequestMessage also carries btsId, so it must be set before the file
     * list arrives.
     */
    private boolean batchMode;
    private DestinationType destination = DestinationType.BTS;
    /**
     * maxRetries stays 0 unless the retry constructor is used, and then no retry happens because
     * retryCount is already 1 after the first attempt.
     */
    private int maxRetries;
    private int retryCount;
    private int retryDelaySeconds;
    /**
     * Used only when execute calls itself for a retry; a value of 0 or less makes that attempt
     * wait with the untimed receive.
     */
    int receiveTimeout = -1;
    /**
     * Marks that start() has run; cancel() does not change it.
     */
    private boolean cancelled = false;

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }
    
	/**
	 * <p>Creates new file download scenario.</p>
	 * @param connection
	 * @param listener scenario listener
	 * @param btsId BTS ID
	 *             
	 */
	public FileDownloadScenario(BtsConnection connection, ScenarioListener listener, int btsId) {
		// Base constructor that every other constructor chains into, so the three queues always
		// exist before start().
		this.listener = listener;
		this.btsId = btsId;
		this.logger = Logger.getLogger(getClass());
		this.connection = connection;
		pendingNames = new CopyOnWriteArrayList<String>();
		pendingFiles = new CopyOnWriteArrayList<String>();
		activeTransfers = new CopyOnWriteArrayList<FileTransfer>();
	}

	public FileDownloadScenario(BtsConnection connection, ScenarioListener listener, int btsId, DestinationType dest) {
        this(connection, listener, btsId);
        destination = dest;
    }

    /**
     * retryDelay is in seconds; with maxRetries 3 an empty status-27 list leads to at most three
     * execute attempts in total.
     */
    public FileDownloadScenario(BtsConnection connection, ScenarioListener listener, int btsId, DestinationType dest, int maxRetries, int retryDelay) {
        this(connection, listener, btsId, dest);
        this.maxRetries = maxRetries;
        this.retryDelaySeconds = retryDelay;
    }

	/**
     * <p>Creates new file download scenario.</p>
     * @param connection
     * @param listener scenario listener
     * @param btsId BTS ID
     * @param timeout 
     *             
     */
    public FileDownloadScenario(BtsConnection connection, ScenarioListener listener, int btsId, int timeout, DestinationType dest) {
        // timeout is stored as receiveTimeout, which only retried attempts use.
        this(connection, listener, btsId, dest);
        this.receiveTimeout = timeout;
    }

    /**
	 * <p>Creates new file download scenario for a remote path.</p>
	 * @param connection
	 * @param listener scenario listener
	 * @param btsId BTS ID
	 * @param filePath remote path
	 *             
	 */
	public FileDownloadScenario(BtsConnection connection, ScenarioListener listener, int btsId, String filePath) {
		this(connection, listener, btsId);
		this.filePath = filePath;
	}

	   public FileDownloadScenario(BtsConnection connection, ScenarioListener listener, int btsId, String filePath,
	            DestinationType destination) {
                this(connection, listener, btsId, filePath);
                this.destination = destination;            
           }

	
	/**
	 * <p>Creates new file download scenario with local save path set.</p>
	 * @param connection
	 * @param listener scenario listener
	 * @param btsId BTS ID
	 * @param filePath remote path
	 * @param localDir local save directory
	 *             
	 */
	public FileDownloadScenario(BtsConnection connection, ScenarioListener listener, int btsId, String filePath, File localDir) {
		this(connection, listener, btsId, filePath);
		this.localDirectory = localDir;
	}

    /**
     * localFlags becomes fileFlags, so execute sends the flags variant of StartScenarioMessage.
     */
    public FileDownloadScenario(BtsConnection connection, ScenarioListener listener, int btsId, String filePath, int localFlags, int timeout) {
        this(connection, listener, btsId, filePath);
        this.fileFlags = localFlags;
        this.receiveTimeout = timeout;
    }
	
	@Override
	public void start() {
		// The first call sets the flag and launches a ScenarioRunner; any later call logs and
		// throws IllegalStateException, so one instance runs at most once.
		if (isCancelled()) {
			logger.debug(strings[0]);
			throw new IllegalStateException(strings[1]);
		}
		setCancelled(true);
        new ScenarioRunner(this).start();
    }

    @Override
    public boolean cancel() {
		// Swapped first, so reports produced while or after the handle is interrupted go to the
		// NullScenarioListener instead of the caller's listener.
		listener = new NullScenarioListener();
		if (connection != null) {
			logger.debug(strings[10]);
			connection.interruptScenario(scenarioHandle);
		}
		
		//cancel all related transfers
		if(!activeTransfers.isEmpty()) {
			logger.debug(strings[11]);
			for (FileTransfer ft: activeTransfers){
				ft.cancel();
			}
		}
		
		// Always returns true, whether or not anything was interrupted or cancelled.
		logger.debug(strings[12]);
		return true;
	}

    private void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
    
    protected boolean isCancelled() {
        return this.cancelled;
    }
    /**
     * Returns the destination of this scenario
     * @return destination
     * 
     */
    public DestinationType getDestination() {
       return destination;
    }

    /**
     * Sets the destination of this scenario 
     * @param dest destination
     */
    public void setDestination(DestinationType dest) {
       this.destination = dest;
    }

    
	/**
	 * Returns true in snapshot mode or after a processed file list, false on a reject or a final
	 * empty list, and null when sending fails or the reply is of another type.
	 */
	protected Object execute(int timeout) {
		
		// Snapshot mode reports 85 and returns without touching the connection or the retry
		// counter.
		if (CoreAssetFactory.isSnapshotMode()) {
            logger.debug(strings[13]);
		    listener.report(85);
		    return true;
		}
		
		// Counts every attempt including the first, and is compared with maxRetries in
		// handleFileList.
		retryCount++;
		// Each path after this point deletes the handle before returning, so retries always start
		// with a fresh one.
		scenarioHandle = connection.createScenario();
		
		StartScenarioMessage startMsg;
		// The -1 sentinel in fileFlags chooses between the two StartScenarioMessage forms.
		if (fileFlags != -1)
		    startMsg = new StartScenarioMessage(scenarioHandle, btsId, filePath, fileFlags, destination);
		else
		    startMsg = new StartScenarioMessage(scenarioHandle, btsId, filePath, destination);
		
		//send scenario
		if (!connection.sendToBTS(startMsg)) {
			// A failed send is reported as 37 and ends this attempt without a retry.
			logger.error(strings[15]);
			listener.report(37);
			connection.deleteScenario(scenarioHandle);
			return null;
		}

		//get response
		BtsMessage response = null;
		
		// A positive timeout bounds the wait; otherwise the untimed receive is used.
		if (timeout > 0)
		    response = connection.receiveFromBTS(scenarioHandle, timeout);
		else
		    response = connection.receiveFromBTS(scenarioHandle);

		// A reject is reported as 68 and returns false without a retry.
		if (response instanceof RejectMessage) {
			logger.debug(strings[14]);
			connection.deleteScenario(scenarioHandle);
			listener.report(68);
			return false;
		}

		//handle reply
		if (response instanceof FileListMessage) {
			// handleFileList deletes the handle itself, so this path returns before the cleanup
			// below.
			return handleFileList(response);
		} else {
			//other response than 'FileListMessage' and 'RejectMessage'
			logger.error(strings[16]);
			//report error according to actual state of connection with BTS
			if (connection.isBTSConnected()) {
				// A null response also lands in this branch, because instanceof is false for null;
				// the code is 28 if the BTS is still connected and 87 if it is not.
				listener.report(28);
			} else {
				listener.report(87);
			}
		}

		//clean
		connection.deleteScenario(scenarioHandle);
		return null;
	}

	private Object handleFileList(BtsMessage response) {
		FileListMessage fMsg = (FileListMessage) response;
		// Stored before anything else so the retry check and the TransferListener can read the
		// status of this list.
		resultCode = fMsg.getStatus();
		List<FileTransferRequest> list = fMsg.getFiles();
		if(list.size()>0) {
			// Only the first request of a non-empty list is recorded in ScenarioFiles.
			ScenarioFiles.setFirstRequest(list.get(0));
			
			//prepare list of file requests
			List<String> requestIds = new ArrayList<String>();
			// A request whose type, subtype, content or file name matches one of the excluded
			// table values is only reported through reportFile and never transferred.
			for(FileTransferRequest item:list) {
				String data = new String(item.getContent());

				//skip requests that are not transferred, only report them
				if (!item.getType().equalsIgnoreCase(strings[7]) &&
				    !item.getSubType().equalsIgnoreCase(strings[6]) &&
				    !data.equalsIgnoreCase(strings[3]) &&
				    !item.getFileName().equalsIgnoreCase(strings[5])) {
					//new file transfer for each file transfer request
					FileTransfer transfer = connection.getFileTransferFactory().createTransfer();
					transfer.setRequest(item);

					// Keeps only the base name of the remote path, so the remote path
					// /ram/logs/a.txt with local directory /tmp/d is saved as /tmp/d/a.txt.
					if(localDirectory!=null) {
						File remoteFile = new File(item.getFileName());
						transfer.setDestinationPath(new File(localDirectory,remoteFile.getName()).getPath());
					}
					
					try {
                        // Names are queued before start so that callbacks fired during start
                        // already find them at the head of the queues.
                        pendingNames.add(item.getFileName());
                        pendingFiles.add(item.getFileName());
                        activeTransfers.add(transfer);
						transfer.start(new TransferListener());
						// Only transfers whose start returned normally are named in requestIds and
						// so requested from the BTS.
						activeTransfers.remove(transfer);
						requestIds.add(item.getFileName());
					} catch (FileTransferException e) {
						// A failed start removes the first matching name from both queues; an
						// error code of 404 skips reportFile, and any other code reports the file.
						pendingNames.remove(item.getFileName());
						pendingFiles.remove(item.getFileName());
						if(e.getCode() != 404) {
							listener.reportFile(item.getFileName());
						}
					}
				} else {
						listener.reportFile(item.getFileName());
				}
			}
			
			//send file request
			boolean sent;
			try {
				// The btsId variant is sent only in batch mode; both variants carry the handle and
				// the started file names.
				if(batchMode) {
				    sent = connection.sendToBTS(new FileRequestMessage(scenarioHandle, requestIds, btsId));
				}
				else {
    				sent = connection.sendToBTS(new FileRequestMessage(scenarioHandle, requestIds));
				}
			} catch (FileTransferException e) {
				throw e;
			}
			// Same handling as a failed start message: report 37, delete the handle, return null.
			if (!sent) {
				logger.error(strings[15]);
				listener.report(37);
				connection.deleteScenario(scenarioHandle);
				return null;
			}
			
			//wait for the rest, then complete operation
			connection.receiveFromBTS(scenarioHandle, 3000L);
			connection.deleteScenario(scenarioHandle);
			listener.reportComplete();
			return true;
		}
		
		//empty file list: retry or report failure
		connection.deleteScenario(scenarioHandle);
	// Retries only for status 27 and while retryCount is below maxRetries; any other status on an
	// empty list fails at once.
	if(resultCode==27 && retryCount<maxRetries) {
	        logger.debug(strings[9]+retryDelaySeconds+strings[4]+retryCount);
	        try {
	            //wait retryDelaySeconds
	            synchronized (this) {
	                // Waits retryDelaySeconds * 1000 ms on this object, for example 5000 ms for a
	                // delay of 5; an interrupt is only logged and the retry still runs.
	                wait(retryDelaySeconds*1000);
	            }
	        }
	        catch (InterruptedException e) {
	            logger.error(strings[2]+btsId); 
	        }
	        // The retried attempt uses receiveTimeout, not the timeout of the first call, and its
	        // result becomes this call's result.
	        return execute(receiveTimeout);
	    }
	        logger.error(strings[8]);
			// The final failure of an empty list is reported as 66.
			listener.report(66);
			return false;
	}

	/** 
	 * <p>
	 * Transfer callback.
	 * <p>
	 */
	private class TransferListener extends FileTransferCallback {

		@Override
		public void onProgress(int progress) {
			// Progress values are passed to the listener unchanged.
			listener.report(progress);
		}

		@Override
		public void onComplete(String path) {
			// Consumes only pendingNames; pendingFiles is consumed by onProgress(path, size).
			listener.reportFile(pendingNames.remove(0));
		}
		
		@Override
		public void onError(String message) {
		    // An error consumes one entry from both queues, and the reportFile variant depends on
		    // resultCode.
		    pendingFiles.remove(0);
		    if (resultCode == 36)
		        listener.reportFile(message, pendingNames.remove(0));
		    else
		        listener.reportFile(message, pendingNames.remove(0), resultCode);
		}

		@Override
		public void onProgress(String path, long size) {
			// Reports the head of pendingFiles as received, ignoring path and size.
			listener.reportFileReceived(pendingFiles.remove(0));
		}
	}
    /**
     * Seventeen entries filled once by the static block below and used for log messages and
     * request filtering by index.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Fills one slot per pass of the outer loop: step -1 stores slot 0 through the default
        // case, and each later step stores the next slot and advances index and step; step 15
        // stores slot 16 and publishes the array to strings.
        String[] decoded = new String[17];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            // A one-character value starts in the XOR state; longer values first check in state 1
            // whether all characters have been processed.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // The key depends on pos % 5, so the keys repeat with a period of five
                        // characters.
                        switch (pos % 5) {
                            case 0:
                                key = 81;
                                break;
                            case 1:
                                key = 57;
                                break;
                            case 2:
                                key = 126;
                                break;
                            case 3:
                                key = 93;
                                break;
                            default:
                                key = 109;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        // end is always nonzero when this state runs, so exactly one character is
                        // XORed per visit before control returns to state 1.
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                // When pos reaches end, the whole buffer becomes one interned string, and current
                // (the step) decides the slot it goes into.
                if (end <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        case 10:
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        case 11:
                            target[index] = value;
                            target = decoded;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue outer;
                        case 12:
                            target[index] = value;
                            target = decoded;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue outer;
                        case 13:
                            target[index] = value;
                            target = decoded;
                            index = 15;
                            encoded = "";
                            step = 14;
                            continue outer;
                        case 14:
                            target[index] = value;
                            target = decoded;
                            index = 16;
                            encoded = "";
                            step = 15;
                            continue outer;
                        case 15:
                            target[index] = value;
                            strings = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

}
