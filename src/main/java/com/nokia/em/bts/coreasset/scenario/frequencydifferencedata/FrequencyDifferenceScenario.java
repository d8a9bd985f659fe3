/*
 * Runs a frequency difference measurement on the base station over a BtsConnection, downloads the
 * result archives it lists, unpacks and parses their XML into FrequencyDifferenceData records, and
 * hands them to a ResultListener. start() launches runScenario on a background ScenarioTask, with
 * the running flag and lock preventing overlapping runs, and cancel() sets a flag that runScenario
 * checks between steps. In snapshot mode runScenario instead parses archives already stored under
 * the config folder. As a snapshot participant, save() runs saveFiles in the background, which
 * reuses cachedFiles or re-runs the scenario to refill fileNames, then copies each file under the
 * destination URL.
 */
package com.nokia.em.bts.coreasset.scenario.frequencydifferencedata;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage;
import com.nokia.em.bts.coreasset.message.CoreAssetFileListMessage;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransfer;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferException;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.message.FileRequestMessage;
import com.nokia.em.bts.rp.master.snapshot.SnapshotContext;
import com.nokia.em.bts.rp.master.snapshot.SnapshotSavable;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.bts.rp.master.tool.FileUtil;
import com.nokia.em.poseidon.services.snapshot.SnapshotService.SnapshotLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements a Scenario object for get frequency difference data from BTS.
 *
 */
public class FrequencyDifferenceScenario implements Scenario, SnapshotSavable {

    private BtsConnection connection; // Used for communication with BTS
    private int scenarioId = -1; // Scenario Id
    /**
     * Package-private so ScenarioTask can clear it after runScenario returns; start() reads and
     * sets it only while holding lock.
     */
    boolean running = false;
    /**
     * Set by cancel() and checked by runScenario after the first response and after each download;
     * start() and a full-level saveFiles reset it before a new run.
     */
    private boolean cancelled = false;
    private FileTransferContext fileTransfer; // Used for transferring files to/from BTS
    private ResultListener listener;
    /**
     * Refilled on every non-snapshot run, cleared once the first response arrives; saveFiles
     * copies each key file to a target named by its value.
     */
    private Map<File, String> fileNames = new HashMap<File, String>(); // Map of File and String.
												// The File represents downloaded file, the String is file name.

    /** SimpleDateFormat to parse Date from XML */
    private final static SimpleDateFormat dateFormat;

    /** The maximum progress value. Used when saving snapshot. */
    private static final int MAX_PROGRESS = 10000;

    /**
     * BTS unless a constructor or setDeviceType supplies another destination; it is sent in the
     * ScenarioStartMessage.
     */
    private BtsMessage.DestinationType deviceType = BtsMessage.DestinationType.BTS;

    /**
     * Holds the constructor's acronym argument and travels in the ScenarioStartMessage alongside
     * deviceType.
     */
    private String extraInfo;
    
    /**
     * Used both as the saving task label through getDescription and, with spaces stripped, as a
     * subfolder name for stored and saved files.
     */
    private String description = "";

    private Logger log = Logger.getLogger(this.getClass());
    
    /**
     * Filled only when runScenario is called with force true, and cleared by such a call on a
     * reject or a file list; saveFiles copies it into fileNames at AVAILABLE_DATA level instead of
     * re-running.
     */
    private Map<File, String> cachedFiles = new HashMap<File, String>();

    /**
     * Guards the check-and-set of running in start() so two concurrent callers cannot both launch
     * a ScenarioTask.
     */
    private Object lock = new Object();

    /**
     * Texts decoded once in the static block; entries are used by index for log messages, XML tag
     * names, recognised field values and format patterns, with entry 58 as the date pattern.
     */
    private static final String[] strings;
    
    static {
        // Encoded texts, decoded when the class is loaded
        strings = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("") };
        // The formatter is static and shared by every instance, so parseRecords synchronizes on
        // it, since SimpleDateFormat keeps mutable parse state.
        dateFormat = new SimpleDateFormat(strings[58]);
        dateFormat.setTimeZone(TimeZone.getTimeZone(decode("")));
    }

    /**
     * Create Data Processing Scenario object.
     *
     * @param connection reference to the Connection object used for communication with BTS
     * @param fileTransfer reference to the FileTransferContext used for transferring result files
     * @param listener reference to the Listener of scenario events
     */
    public FrequencyDifferenceScenario(BtsConnection connection, FileTransferContext fileTransfer, ResultListener listener) {
        // The connection, transfer context and listener are stored as given; every run and every
        // save goes through these three references.
        this.listener = listener;
        this.connection = connection;
        this.fileTransfer = fileTransfer;
    }
    
    /**
     * Same as the three-argument form but replaces the default BTS destination.
     */
    public FrequencyDifferenceScenario(BtsConnection connection, FileTransferContext fileTransfer, ResultListener listener, BtsMessage.DestinationType deviceType) {
    	this(connection, fileTransfer, listener);
        this.deviceType = deviceType;
    }
    
    /**
     * The acronym is kept as extraInfo for the start message; the description selects the saving
     * label and the storage subfolder.
     */
    public FrequencyDifferenceScenario(BtsConnection connection, FileTransferContext fileTransfer, ResultListener listener, BtsMessage.DestinationType deviceType,String acronym,String description) {
        this(connection, fileTransfer, listener,deviceType);
        this.extraInfo = acronym;
        this.description = description;
    }
    
    /**
     * Snapshot-mode replacement for a live run: the folder path joins the config URL's file part,
     * the config key, strings[7], the key again and the space-free description. Each file is
     * unpacked and parsed independently, so one failing archive is logged and skipped while the
     * rest still contribute. listFiles returns null when the folder is missing or not a directory,
     * which reports failure 1; an empty folder yields resultsReady with an empty array.
     */
    private void collectFiles() {
		File folder = new File(CoreAssetFactory.getConfigUrl().getFile() + CoreAssetFactory.DEFAULT_CONFIG_KEY + strings[7] + CoreAssetFactory.DEFAULT_CONFIG_KEY + getNormalizedDescription());
        File files[] = folder.listFiles();
        
    	List<FrequencyDifferenceDataView> result = new ArrayList<FrequencyDifferenceDataView>();
        
        if (files != null) {
        	log.debug(strings[3] + files.length + strings[5]);
        	for (File packedFile : files) {
	        	try {
	                File extractedFile = FileUtil.extract(packedFile);
	                Element rootElement = FileUtil.parseXml(extractedFile.getAbsolutePath());
	                result.addAll(parseRecords(rootElement));
	                log.debug(strings[1] + extractedFile.getName());
	            } catch (Exception e) {
	            	log.error(strings[6], e);
	            }        		
        	}
        	log.debug(strings[2]);
            listener.resultsReady(result.toArray(new FrequencyDifferenceDataView[0]));
        } else {
        	log.debug(strings[4]);
            listener.scenarioFailed(1);
        }
    }

    /**
     * Parse Frequency Difference Scenario result XML file.
     * 
     * @param rootElement root element of result file
     * @return list of FrequencyDifferenceDataView objects, empty if the root element is missing
     */
    protected List<FrequencyDifferenceDataView> parseRecords(Element rootElement) {

        // Returning an empty list instead of throwing lets callers addAll the result of
        // FileUtil.parseXml without a null check.
        if (rootElement == null) {
            log.error(strings[14]);
            return new ArrayList<FrequencyDifferenceDataView>();
        }

        List<FrequencyDifferenceDataView> records = new ArrayList<FrequencyDifferenceDataView>();

        // Each element with tag strings[27] becomes one record; an exception while reading one
        // element drops only that record through the catch at the bottom of the loop.
        NodeList frequencyDifferenceDataNodes = rootElement.getElementsByTagName(strings[27]);
        for (int i = 0; i < frequencyDifferenceDataNodes.getLength(); i++) {
            try {
                NodeList frequencyDifferenceDataNodeChildren = frequencyDifferenceDataNodes.item(i)
                                                                                 .getChildNodes();

                // Defaults mark absent fields: null for the Float values, -1 for the ints, and the
                // current time for the timestamp when it is missing or unparsable.
                Float averagePhaseDifference = null;
                int numberOfMeasurements = -1;
                int optimalAdvance = -1;
                Float maxPhaseDifference = null;
                int averageTo = -1;
                Date timestamp = new Date();
                int numberOfMeasuredOnAverage = -1;
                Float minPhaseDifference = null;
                Map<String, Integer> rotAngles = new LinkedHashMap<String, Integer>();

                for (int k = 0; k < frequencyDifferenceDataNodeChildren.getLength(); k++) {

                    Node frequencyDifferenceDataField = frequencyDifferenceDataNodeChildren.item(k);

                    // Skips whitespace text nodes and empty elements, so an empty field element
                    // keeps its default value.
                    if (!frequencyDifferenceDataField.hasChildNodes()) {
                        continue;
                    }

                    String fieldName = frequencyDifferenceDataField.getNodeName();
                    // For a simple element the first child is its text node, so this is the
                    // element's text content.
                    String fieldValue = frequencyDifferenceDataField.getFirstChild().getNodeValue();

                    if (fieldName.equalsIgnoreCase(strings[32])) {
                        try {
                            // An unparsable value silently leaves averagePhaseDifference null, the
                            // same as an absent field.
                            averagePhaseDifference = Float.parseFloat(fieldValue);
                        } catch (Exception ex) {
                            // an unparsable value leaves the field unset
                        }
                    } else if (fieldName.equalsIgnoreCase(strings[24])) {
                        try {
                            numberOfMeasurements = Integer.parseInt(fieldValue);
                        } catch (Exception ex) {
                            log.error(strings[16]);
                            // -2 marks a count that was present but unparsable, unlike -1 for an
                            // absent one.
                            numberOfMeasurements = -2;
                        }
                    } else if (fieldName.equalsIgnoreCase(strings[33])) {
                        try {
                            optimalAdvance = Integer.parseInt(fieldValue);
                        } catch (Exception ex) {
                            log.error(strings[12]);
                        }
                    } else if (fieldName.equalsIgnoreCase(strings[17])) {
                        try {
                            synchronized (dateFormat) {
                                // Locking the shared static formatter keeps concurrent parsers in
                                // other instances from corrupting each other's results.
                                timestamp = dateFormat.parse(fieldValue);
                            }
                        } catch (Exception ex) {
                            log.error(strings[13], ex);    
                        } 
                    } else if (fieldName.equalsIgnoreCase(strings[19])) {
                        try {
                            maxPhaseDifference = Float.parseFloat(fieldValue);
                        } catch (Exception ex) {
                            log.error(strings[18]);
                        }
                    } else if (fieldName.equalsIgnoreCase(strings[25])) {
                    	// Matching is case-insensitive against three recognised texts, giving 3, 2
                    	// or 1; any other value keeps -1.
                    	if(strings[29].equalsIgnoreCase(fieldValue)) {
                    		averageTo = 3;
                    	} else if(strings[20].equalsIgnoreCase(fieldValue)) {
                    		averageTo = 2;
                    	} else if(strings[21].equalsIgnoreCase(fieldValue)) {
                    		averageTo = 1;
                    	}
                    } else if (fieldName.equalsIgnoreCase(strings[30])) {
                    	// Two recognised texts both give 5, others give 4 or 7; an unrecognised
                    	// value keeps -1.
                    	if(strings[15].equalsIgnoreCase(fieldValue) || strings[28].equalsIgnoreCase(fieldValue)) {
                    		numberOfMeasuredOnAverage = 5;
                    	} else if(strings[26].equalsIgnoreCase(fieldValue)) {
                    		numberOfMeasuredOnAverage = 4;
                    	} else if(strings[23].equalsIgnoreCase(fieldValue)) {
                    		numberOfMeasuredOnAverage = 7;
                    	}
                    } else if (fieldName.equalsIgnoreCase(strings[11])) {
                    	// A non-numeric value gives NaN, which keeps a present but unreadable
                    	// minimum apart from an absent one, which stays null.
                    	if(com.nokia.em.poseidon.util.StringUtils.isNumeric(fieldValue)) {
                    		minPhaseDifference = Float.parseFloat(fieldValue);	
                    	} else {
                    		minPhaseDifference = Float.NaN;
                    	}                        
                    } else if (fieldName.equalsIgnoreCase(strings[22])) {
                        // Each child with a strings[34] attribute adds an entry keyed by that
                        // attribute with its integer text as value. LinkedHashMap keeps document
                        // order, and a repeated key overwrites the count but keeps its first
                        // position. A non-integer count is logged and skips only that entry.
                        NodeList rotNodeChildren = frequencyDifferenceDataField.getChildNodes();
                        for (int j = 0; j < rotNodeChildren.getLength(); j++) {
                            Node rotField = rotNodeChildren.item(j);

                            if (!rotField.hasChildNodes()) {
                                continue;
                            }
                            Node attribute = rotField.getAttributes().getNamedItem(strings[34]);
                            if (attribute != null) {
                            	try {
                            		String rotAngle = attribute.getNodeValue();
                            		Integer numberOfRotations = Integer.valueOf(rotField.getFirstChild().getNodeValue());
                            		if(rotAngle.startsWith("")) {
                            			rotAngle = "" + rotAngle.substring(1);
                            		}
                            		else if(rotAngle.startsWith("")) {
                            			rotAngle = "" + rotAngle.substring(1);
                            		}
                            		rotAngles.put(rotAngle, numberOfRotations);
                            	} catch (Exception ex) {
                            		log.error(strings[35], ex);
                            	}
                            }
                        }
                    }
                }
                // A record is added even if no field matched, carrying all the defaults above.
                records.add(new FrequencyDifferenceData(averagePhaseDifference, numberOfMeasurements, optimalAdvance,
                                                        timestamp, maxPhaseDifference, averageTo,
                                                        numberOfMeasuredOnAverage, minPhaseDifference, rotAngles));
            } catch (Exception ex) {
                log.error(strings[31], ex);
            }
        }
        return records;
    }

    @Override
    public void start() {
        // A second start() while a run is active throws IllegalStateException; running goes back
        // to false only in ScenarioTask's finally block.
        synchronized (lock) {
            if (running) {
                throw new IllegalStateException(strings[10]);
            } else {
                running = true;
                cancelled = false;
            }
        }
        new ScenarioTask(this).start();
    }

    @Override
    public boolean cancel() {
    	// The flag stops runScenario at its next check, while interruptScenario acts on the
    	// scenario id currently held; the method always returns true.
    	cancelled = true;
        connection.interruptScenario(scenarioId);
        return true;
    }

    /**
     * A single saving task is reported, labelled the same way as every status this class sends to
     * the SnapshotContext.
     */
    public Collection getSavingTasks(SnapshotLevel level) {
        Collection<String> tasks = new ArrayList<String>();
        tasks.add(getDescription());
    	return tasks;
    }
    
    private String getDescription() {
    	// An empty description selects the fixed text strings[9]; otherwise strings[8] is used as
    	// a MessageFormat pattern with the description as its only argument.
    	return description.isEmpty() ? strings[9] : MessageFormat.format(strings[8], description);
    }

    public boolean isLocalisationRequired() {
    	return true;
    }
    
    /**
     * The work runs on an AsyncTask so the caller is not blocked; saveFiles itself reports
     * progress and completion to the context.
     */
    public void save(final String url, final SnapshotLevel level,
            final SnapshotContext context) {
		new AsyncTask() {
			protected Object doWork() {				
				return saveFiles(url, level, context);
			}
		}.start();    	
    }

    /**
     * At AVAILABLE_DATA level the cached downloads become the file set; at any other level a fresh
     * run refills fileNames, and a failed run reports status 4 and finishes early. The task is
     * then started with MAX_PROGRESS and each file is copied to the destination path plus its
     * stored name. Any exception outside the per-file copy reports status 4, and savingFinished is
     * called on every path.
     */
    protected Object saveFiles(String url, SnapshotLevel level,
            SnapshotContext context) {
        try {
            	if(SnapshotLevel.AVAILABLE_DATA == level) {
            		fileNames.clear();
            		fileNames.putAll(cachedFiles);
            	} else {
            		cancelled = false;
            		if(!runScenario(false)) {
    	                context.reportStatus(getDescription(), 4, isLocalisationRequired());
    					log.error(strings[56]);
    		            context.savingFinished(this);
    		            return null;
            		}
            	}
            	context.startTask(getDescription(), 7, MAX_PROGRESS, isLocalisationRequired());
            	// A file whose target has no parent, or whose parent directory cannot be created,
            	// is skipped without any status report.
            	for (File sourceFile : fileNames.keySet()) {
	                Path fullPathAndName = Paths.get(buildDestinationPath(url), fileNames.get(sourceFile));
	                Optional<String> parentDirectoryPath = getParentDirectory(fullPathAndName);
	                if (!parentDirectoryPath.isPresent()) {
	                    continue;
	                }
	                File parentDirectory = new File(parentDirectoryPath.get());
	                // mkdirs returns false when the directory already exists, so the isDirectory
	                // check tells an existing folder apart from a failure to create one.
	                boolean madeDirs = parentDirectory.mkdirs();	
	                if (!madeDirs && !parentDirectory.isDirectory()) {
	                    continue;
	                }
	                File targetFile = new File(fullPathAndName.toString());
	                FileInputStream fis = null;
	                FileOutputStream fos = null;
	                try {
	                    fis = new FileInputStream(sourceFile);
	                    // Passing false truncates any existing target, so a repeated save
	                    // overwrites earlier copies.
	                    fos = new FileOutputStream(targetFile, false);
	                    byte[] bytes = new byte[4096];
	                    int numRead = 0;
	                    // Copies in 4096-byte chunks; read returns -1 at end of stream, which
	                    // stops the loop.
	                    while ((numRead = fis.read(bytes)) > 0) {
	                        fos.write(bytes, 0, numRead);
	                    }
	                } catch (Exception ex) {
	                	context.reportStatus(getDescription(), 4, isLocalisationRequired());
	                    log.error(strings[50] + sourceFile.getName());
	                } finally {
	                    // An exception from close escapes to the outer catch, ending the loop over
	                    // the remaining files; the finally also reports status 8 for every file,
	                    // including one whose copy just reported status 4.
	                    if (fos != null) {
	                        fos.close();
	                    }
	                    if (fis != null) {
	                        fis.close();
	                    }
	                    context.reportStatus(getDescription(), 8, isLocalisationRequired());
	                    log.debug(strings[48] + sourceFile.getName() + strings[49]);
	                }
	            }    
		    	// With no files the loop sends nothing, so status 8 is reported here to close the
		    	// task.
		    	if(fileNames.isEmpty()) {
		    		context.reportStatus(getDescription(), 8, isLocalisationRequired());
		    		log.debug(strings[53]);
		    	} 
        } catch (Exception ex) {
        	context.reportStatus(getDescription(), 4, isLocalisationRequired());
            log.error(strings[52], ex);
        } 
        context.savingFinished(this);
        return null;
    }
    
    /**
     * getParent is null for a single-element path such as Paths.get("a.xml"), which gives an empty
     * Optional.
     */
    private Optional<String> getParentDirectory(Path fullPathAndName) {
        return Optional.ofNullable(fullPathAndName.getParent())
            .map(parentPath -> parentPath.toString());
    }

    /**
     * Appends strings[0], the config key and the space-free description to the given URL, so every
     * saved file lands in a description-specific subfolder.
     */
    private String buildDestinationPath(String parentPath) {
        String path = parentPath.replaceFirst("", "");
        path = path + strings[0] + CoreAssetFactory.DEFAULT_CONFIG_KEY + getNormalizedDescription();
        return path;
    }


    /**
     * Removes every space, so "Cell A 1" becomes "CellA1"; an empty description is returned
     * unchanged.
     */
    private String getNormalizedDescription() {
    	return description.isEmpty() ? description : description.replace(" ", "");
    }



	/**
	 * Removes this scenario from the snapshot listeners registered with CoreAssetFactory.
	 */
	public void unregister() {
		CoreAssetFactory.removeSnapshotListener(this);
	}

	/**
	 * Adds this scenario to the snapshot listeners registered with CoreAssetFactory.
	 */
	public void register() {
		CoreAssetFactory.addSnapshotListener(this);		
	}

	/**
	 * Stops the running scenario, leaves the listener set and tells the context this participant's
	 * saving was cancelled, in that order.
	 */
	public void cancel(SnapshotContext context) {
        cancel();
        unregister();
        context.savingCancelled(this);
	}

	public int getSavingPriority() {
		return 2;
	}    
    

	public void stopProcess(int progress) {
		
	}
	
	/**
	 * In snapshot mode stored files are parsed and true is returned whatever collectFiles found.
	 * Otherwise a scenario is created, started and answered by the BTS; true is returned only
	 * after every listed file was downloaded, unpacked and parsed and resultsReady was called.
	 * force decides whether the downloads are also kept in cachedFiles. The finally block deletes
	 * the scenario on every exit.
	 */
	public Boolean runScenario(boolean force) throws FileTransferException {

        // collect files only in snapshot mode
        if(CoreAssetFactory.isSnapshotMode()) {
            log.debug(strings[45]);
            collectFiles();
            return true;
        }
        
        boolean fileMarkedForTransfer = false;

        try {
            // Kept in a field so cancel() can interrupt the scenario currently running.
            scenarioId = connection.createScenario();
            ScenarioStartMessage msg = new ScenarioStartMessage(scenarioId, deviceType,extraInfo);
            connection.sendToBTS(msg);

            // Receive BTS response, timeout 60 seconds
    		BtsMessage bts_msg = connection.receiveFromBTS(scenarioId, 60000L);

            // Cleared only after a response arrives and before the cancel check, so a cancelled
            // run still leaves fileNames empty.
            fileNames.clear();
    		
            if (cancelled) {
                return false;
            }
            
            // on a retryable error message, wait for the next response
            if (bts_msg instanceof ErrorMessage) {
                // A retryable error counts as progress, and fileMarkedForTransfer keeps the later
                // progress call from firing twice. The second response is not checked for
                // ErrorMessage again, so another error reaches the final else branch and reports
                // failure 0.
                ErrorMessage errMsg = (ErrorMessage) bts_msg;
                if (errMsg.isRetryRequired()) {
                    listener.scenarioProgressed();
                    fileMarkedForTransfer = true;
                    bts_msg = connection.receiveFromBTS(scenarioId, 60000L);
                } else {
                	listener.scenarioFailed(5);
	                log.error(
	                          strings[41] + errMsg.getErrorText());
	                    	return false;
                }
            }

            // A rejection fails the run, and with force it also drops the cached downloads so a
            // later AVAILABLE_DATA save finds none.
            if (bts_msg instanceof RejectMessage) {
            	log.error(strings[44]);
                listener.scenarioFailed(6);
                if (force) {
                	cachedFiles.clear();
                }
                return false;
            }
            
            // Check received response.
            if (bts_msg instanceof CoreAssetFileListMessage) {
                // Collect file names from the response message.
                CoreAssetFileListMessage fileListMessage = (CoreAssetFileListMessage) bts_msg;

                List<FileTransferRequest> fileList = fileListMessage.getEntries();

                // An empty list is answered with a FileRequestMessage naming no files before
                // reporting failure 1.
                if (fileList.size() <= 0) {
                	FileRequestMessage fileRequestMessage = new FileRequestMessage(scenarioId, new String[0]);
                	connection.sendToBTS(fileRequestMessage);
        			listener.scenarioFailed(1);
                    return false;
                }
                
                if(!fileMarkedForTransfer) {
                    listener.scenarioProgressed();
                }
                
                
                List<FrequencyDifferenceDataView> result = new ArrayList<FrequencyDifferenceDataView>();
                
                log.debug(strings[47] + fileList.size() + strings[38]);
                if (force) {
                    cachedFiles.clear();
                }
                
                // Files are downloaded one at a time, each through a new transfer from the
                // connection's factory but all sharing the same FileTransferContext.
                for (FileTransferRequest fileTransferRequest : fileList) {

                    // Download the file.
                    FileTransfer fileTransferProcess = connection.getFileTransferFactory()
                                                                 .createTransfer();
                    fileTransferProcess.setRequest(fileTransferRequest);
                    log.debug(strings[42] + fileTransferRequest.getFileName());
                    
                    try {
                    	File newFile = fileTransferProcess.start(fileTransfer);
                    	
                        // Reports failure 1 and returns; files downloaded earlier in this loop
                        // stay in fileNames.
                        if (newFile == null || fileTransferRequest.getFileName() == null) {
                			listener.scenarioFailed(1);
                            return false;
                        }
                    	
	                    // The key is the local download, the value is the base name of the remote
	                    // path, for example "/a/b/result.zip" becomes "result.zip".
	                    this.fileNames.put(newFile, (new File(fileTransferRequest.getFileName())).getName());
	                    if(force) {
	                    	cachedFiles.put(newFile, (new File(fileTransferRequest.getFileName())).getName());
	                    }

	                    // The same message naming the file is sent after a successful download and
	                    // also after a transfer failure in the catch below.
	                    FileRequestMessage fileRequestMessage = new FileRequestMessage(scenarioId, new String[] { fileTransferRequest.getFileName() });
	                    connection.sendToBTS(fileRequestMessage);
	
	                    // Cancellation is checked after each download and before unpacking, so an
	                    // already requested file is still acknowledged.
	                    if (cancelled) {
	        				listener.scenarioFailed(2);
	                    	return false;
	                    }
	
	                    // Unpack the file
	                    File parsedFile = FileUtil.extract(newFile);
	                    // A null from extract reports failure 5 and returns; the parsed XML of an
	                    // unpacked file is added to the shared result list.
	                    if (parsedFile == null) {
	        				listener.scenarioFailed(5);
	        				return false;
	                    }
	
	                    // Parsing the xml file into set of FrequencyDifferenceDataView objects
	                    result.addAll(parseRecords(FileUtil.parseXml(parsedFile.getAbsolutePath())));
	                    log.debug(strings[37] + fileTransferRequest.getFileName());
	
	                } catch (FileTransferException fte) {
	                    // Only FileTransferException is handled per file; it fails the whole run
	                    // with code 3 rather than skipping to the next file.
	                    log.error(strings[40] + fileTransferRequest.getFileName() + strings[36], fte);
	                    FileRequestMessage fileRequestMessage = new FileRequestMessage(scenarioId, new String[] { fileTransferRequest.getFileName() });
	                    connection.sendToBTS(fileRequestMessage);
        				listener.scenarioFailed(3);
	                    return false;
	                }
                }

                // Successfully done all processing.
                listener.resultsReady(result.toArray(new FrequencyDifferenceDataView[0]));

                log.debug(strings[43] + result.size() + strings[39]);
                return true;
            	
            } else if (bts_msg == null) {
    			listener.scenarioFailed(2);
            	return false;
            } else {
            	log.error(strings[46]);
    			listener.scenarioFailed(0);
            	return false;
            }
            
        } finally {
            // Runs on every exit, including returns and exceptions, once an id above -1 is held.
            if (scenarioId > -1) {
                connection.deleteScenario(scenarioId);
            }
       }
	}

	/**
	 * @return the deviceType
	 */
	public BtsMessage.DestinationType getDeviceType() {
		return deviceType;
	}

	/**
	 * @param deviceType the deviceType to set
	 */
	public void setDeviceType(BtsMessage.DestinationType deviceType) {
		this.deviceType = deviceType;
	}
	
	/**
	 * Returns the live map, so changes made by a later run or save are visible to the caller.
	 */
	public Map<File, String> getFileNames() {
		return fileNames;
	}

	/**
	 * Static nested task holding its scenario explicitly; doWork runs runScenario(false), turns a
	 * FileTransferException into failure 4, and always clears running so start() may be called
	 * again.
	 */
	static class ScenarioTask extends AsyncTask {
		FrequencyDifferenceScenario self;
        public ScenarioTask(FrequencyDifferenceScenario scenario) {
			self=scenario;
		}

	    @Override
	    protected Object doWork() {
	        try {
	        	self.runScenario(false);
	        } catch (FileTransferException fte) {
				self.listener.scenarioFailed(4);
	            self.log.error(fte.getMessage(), fte);
	        } finally {
		        self.running = false;
	        }    
            return null;
	    }

	}

	/**
	 * XORs each character with one of five keys chosen by index modulo 5, so the character at
	 * index 6 uses 74 because 6 % 5 is 1. XOR is its own inverse, so the same routine also
	 * produces the encoded form. The result is interned so equal texts share one instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 13;
				break;
			case 1:
				key = 74;
				break;
			case 2:
				key = 84;
				break;
			case 3:
				key = 19;
				break;
			default:
				key = 111;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
