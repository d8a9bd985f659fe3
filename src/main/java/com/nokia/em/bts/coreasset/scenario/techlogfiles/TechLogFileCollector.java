/*
 * Fetches tech log files from a base station as one scenario run, over a connection shared with
 * the other scenario classes. runScenario registers a scenario, sends the log request and waits
 * for an acknowledgement. It then starts the scenario and reads file-list replies in a loop. The
 * first accepted batch starts one loader thread, and each batch submits one transfer task to a
 * pool of six threads. After the last batch the pool stops taking work and the method waits for
 * every submitted transfer. cancel() can run from another thread or from the timeout callback; it
 * sets awaitingReply, which the main loop checks, and it terminates pending transfers or the
 * scenario itself.
 */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.StartScenarioMessage;
import com.nokia.em.bts.coreasset.message.TechLogRequestMessage;
import com.nokia.em.bts.coreasset.message.WaitMessage;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferContext;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.FileListMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.poseidon.util.timer.TimerService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BiPredicate;

import org.apache.log4j.Logger;

/**
 * The Class TechLogFileCollector.
 * 
 */
public class TechLogFileCollector extends AbstractTechLogScenario {

    /** The Pool size for file transfers. */
    private final int poolSize = 6;

    /** The executor. */
    private ExecutorService executor;

    /** File transfers for stopping when scenario is killed. */
    private Queue<FileTransferTask> pendingTransfers;

    /** The aborted. */
    private boolean aborted;

    /** The filter. */
    private BiPredicate<String, Integer> filter;

    /** The futures. */
    private List<Future> futures;

    /** The file list. */
    private List<String> fileList;

    /** Log messages, stored encoded in the class file. */
    private static final String[] MESSAGES = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Decodes a log message stored in the class file.
     *
     * @param encoded the encoded text
     * @return the decoded text
     */
    private static String decode(final String encoded) {
        // Each character is XORed with a key picked by its position modulo 5, so the five keys
        // repeat in turn along the text; the same call run twice gives back the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Instantiates a new tech log file collector.
     *
     * @param connection the connection
     * @param techCfg the tech cfg
     */
    public TechLogFileCollector(final BtsConnection connection, final TechLogConfig techCfg) {
        super();

        // The logger is looked up from the runtime class, so a subclass logs under its own name.
        logger = Logger.getLogger(getClass());

        this.connection = connection;
        this.reporter = techCfg.getReporter();
        this.worker = techCfg.getWorker();
        this.logFileName = techCfg.getLogFileName();
        this.directory = techCfg.getDirectory();
        this.logFiles = techCfg.getLogFiles();
        this.fileList = techCfg.getFileList();
        this.enabled = techCfg.isEnabled();

        // Each collector gets its own pool; the pool is shut down by shutdownExecutor after the
        // last batch or by stopExecutor on error or cancel, and it is never recreated, so an
        // instance runs one collection.
        this.executor = Executors.newFixedThreadPool(poolSize);
        this.pendingTransfers = new ConcurrentLinkedQueue<FileTransferTask>();
        this.futures = new ArrayList<Future>();

        // Fires when a blocking receive outlasts the timer set in receiveReply or restarted by
        // TransferListener, and hands control to onTimeout.
        this.timeoutListener = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                onTimeout();
            }
        };

        // reply to WAIT
        this.waitListener = e -> {
            // The lambda reads scenarioId when it fires, not when it is built, so it sends the id
            // that runScenario assigns later.
            this.connection.sendToBTS(new WaitMessage(this.scenarioId));
        };

        // The count goes up only while snapshots are enabled.
        if (CoreAssetFactory.snapshotEnabled) {
            activeCount++;
        }
    }

    /**
     * Instantiates a new tech log file collector.
     *
     * @param connection the connection
     * @param techCfg the tech cfg
     * @param origin the origin
     */
    public TechLogFileCollector(final BtsConnection connection, final TechLogConfig techCfg, final BtsMessage.DestinationType origin) {
        // origin is set after the base constructor, so the transfer tasks and the request in
        // runScenario see it only when this constructor or the next one is used.
        this(connection, techCfg);
        this.origin = origin;
    }

    /**
     * Instantiates a new tech log file collector.
     *
     * @param connection the connection
     * @param techCfg the tech cfg
     * @param origin the origin
     * @param predicate the predicate
     */
    public TechLogFileCollector(final BtsConnection connection, final TechLogConfig techCfg, final BtsMessage.DestinationType origin,
            final BiPredicate<String, Integer> predicate) {
        // filter stays null unless this constructor is used; it is passed on to the loader thread.
        this(connection, techCfg, origin);
        this.filter = predicate;
    }

    @Override
    protected Boolean runScenario() {
        // In snapshot mode nothing is requested; the error is reported, yet true is returned as if
        // the run had worked.
        if (CoreAssetFactory.isSnapshotMode()) {
            logger.debug(MESSAGES[6]);
            reporter.onError(85);
            return true;
        }

        // Task is not aborted
        aborted = false;

        // running must be true before any reply is awaited, or cancel() returns at once without
        // stopping anything.
        running = true;

        awaitingReply = false;

        // register new scenario
        scenarioId = connection.createScenario();

        // Stays null until the first accepted file list; that batch creates the thread before the
        // first transfer uses it.
        LoaderThread loader = null;

        // request the tech log files from BTS
        connection.sendToBTS(new TechLogRequestMessage(scenarioId, logFileName, logFiles, fileList, origin));

        // The first reply is an acknowledgement carried as an ErrorMessage whose success flag says
        // if the request was taken.
        BtsMessage message = receiveReply();

        if (message instanceof ErrorMessage) {

            ErrorMessage errMsg = (ErrorMessage) message;

            // A cancel that arrived during the first receive has set awaitingReply; the waiting
            // thread is woken and no scenario is started.
            if (awaitingReply) {
                synchronized (lock) {
                    lock.notify();
                }

                return true;
            }

            if (errMsg.isSuccess()) {

                // The request was accepted, so the BTS is told to start sending file lists for
                // this scenario id.
                connection.sendToBTS(new StartScenarioMessage(scenarioId, 119));

                // Works as a one-shot flag: 1 until the first accepted batch, then 0, so the
                // loader thread and the WAIT timer start only once.
                int responseWaitNotification = 1;

                // The loop ends by break on the last batch, on cancel (awaitingReply) or on a
                // transfer error (aborted), or by return on any other reply.
                while (retryCount < 1) {

                    if (awaitingReply || aborted) {
                        break;
                    }

                    retryCount = 0;

                    message = receiveReply();

                    if (message instanceof FileListMessage) {

                        FileListMessage fileListMessage = (FileListMessage) message;

                        int msgStatus = fileListMessage.getStatus();

                        // Only statuses 36 and -1 are taken as a batch to transfer; any other
                        // status ends the run with the status passed to the reporter.
                        if (msgStatus == 36 || msgStatus == -1) {

                            if (responseWaitNotification == 1) {

                                // Response WAIT Message
                                TimerService.getInstance().schedule(this.waitListener, 120000L);

                                // do one time responseWaitNotification
                                responseWaitNotification = 0;

                                reporter.onStart();

                                // start the LoaderThread
                                loader = startTransferThread();
                            }

                            // Called for every accepted batch, the first one included, after the
                            // loader exists.
                            startTransfer(loader, fileListMessage);

                            // shutdown() rather than shutdownNow() lets queued transfers finish
                            // while later submissions are refused.
                            if (fileListMessage.isLast()) {
                                shutdownExecutor();
                                break;
                            }

                            continue;

                        } else {
                            // Pending transfers are interrupted through shutdownNow and the loader
                            // thread is left as it is.
                            reporter.onError(fileListMessage.getStatus());
                            logger.debug(MESSAGES[5]);
                            TimerService.getInstance().cancel(this.waitListener);
                            stopExecutor();
                            return false;
                        }

                    }

                    // Any reply other than a file list ends the loop, so the keep-alive timer is
                    // cancelled before deciding how to end.
                    TimerService.getInstance().cancel(this.waitListener);

                    if (message instanceof RejectMessage) {
                        onTimeout();
                        return false;
                    }

                    // handleMessage gets the unexpected reply only after the pool has been
                    // stopped.
                    stopExecutor();
                    return handleMessage(message);
                }

                // Blocks until every submitted transfer has finished, failed or been cancelled.
                awaitTransfers();

                TimerService.getInstance().cancel(this.waitListener);

                // After a cancel, one more reply is read for this scenario before the thread
                // waiting on lock is woken; receiving stops a second reader from starting.
                if (awaitingReply && !receiving) {
                    receiving = true;
                    connection.receiveFromBTS(scenarioId);
                    receiving = false;

                    synchronized (lock) {
                        lock.notify();
                    }

                    return true;
                }

                // Normal completion: the loader thread created for the first batch is stopped for
                // this scenario.
                stopLoader(loader, true, scenarioId);

                return true;
            } else {
                reporter.onError(errMsg.getErrorCode());
                logger.debug(MESSAGES[7]);
                return false;
            }

        } else if (message instanceof RejectMessage) {
            // A reject is handled like a timeout, so it may report error 68 and cancel the
            // scenario.
            onTimeout();
            return false;
        } else {
            // Neither acknowledgement nor reject: the reply is logged and the run fails.
            logUnexpectedMessage(message);
            return false;
        }
    }

    /**
     * Stop executor.
     */
    private void stopExecutor() {
        try {
            // Interrupts running transfers and drops queued ones; failures are only logged, so
            // callers go on regardless.
            executor.shutdownNow();
        } catch (Exception e) {
            logger.error(MESSAGES[3], e);
        }
    }

    /**
     * Shutdown executor.
     */
    private void shutdownExecutor() {
        try {
            // Rejects new submissions but lets the ones already queued run to the end.
            executor.shutdown();
        } catch (Exception e) {
            logger.error(MESSAGES[4], e);
        }
    }

    /**
     * Start transfer.
     *
     * @param loader the loader
     * @param fileListMessage the file list message
     */
    private void startTransfer(final LoaderThread loader, final FileListMessage fileListMessage) {
        // Only the first request in each file-list message is transferred; an empty list is logged
        // and nothing is submitted.
        if (fileListMessage.getFiles().size() > 0) {
            FileTransferRequest request = fileListMessage.getFiles().get(0);
            FileTransferTask fileTransferTask = createTransfer(new TransferListener(reporter), loader, request);

            pendingTransfers.add(fileTransferTask);

            submitTransfer(fileTransferTask);
        } else {
            logger.error(MESSAGES[1]);
        }
    }

    /**
     * Submit transfer.
     *
     * @param fileTransferTask the file transfer task
     */
    private void submitTransfer(final FileTransferTask fileTransferTask) {
        try {
            // After shutdown or shutdownNow the task is terminated and dropped from
            // pendingTransfers instead of being queued, so cancel() never sees it.
            if (!executor.isShutdown()) {
                futures.add(executor.submit(fileTransferTask));
            } else {
                fileTransferTask.terminate();

                pendingTransfers.remove(fileTransferTask);
            }
        } catch (Exception e) {
            logger.error(MESSAGES[0], e);
        }

    }

    /**
     * Await transfers.
     */
    private void awaitTransfers() {
        // Futures are awaited in submission order; a failed or cancelled one is logged and the
        // loop goes on to the next.
        for (Future future : futures) {
            try {
                future.get();
            } catch (Exception ex) {
                logger.error(MESSAGES[2], ex);
            }
        }
    }

    /**
     * Receive message from BTS.
     *
     * @return the bts message
     */
    private BtsMessage receiveReply() {
        // The timer covers only the blocking receive, and receiving tells cancel-side code that a
        // read is in progress.
        TimerService.getInstance().schedule(timeoutListener, 650000L);
        receiving = true;

        BtsMessage message = connection.receiveFromBTS(scenarioId);
        receiving = false;
        TimerService.getInstance().cancel(timeoutListener);

        return message;
    }

    /**
     * Start loading thread.
     */
    private LoaderThread startTransferThread() {

        LoaderThread loaderThread = new LoaderThread(reporter, worker, directory, connection.getBTSId(), enabled,
                filter);

        // The loader runs one step below the current thread's priority; for example 5 becomes 4,
        // while a result below MIN_PRIORITY leaves the priority unchanged.
        int priority = loaderThread.getPriority() - 1;
        if (priority >= Thread.MIN_PRIORITY) {
            loaderThread.setPriority(priority);
        }

        // Only a weak reference is stored under the scenario id, so this map does not keep the
        // thread object reachable.
        pendingLoaders.put(scenarioId, new WeakReference<LoaderThread>(loaderThread));
        loaderThread.start();

        return loaderThread;

    }

    /**
     * Timeout handler.
     */
    private void onTimeout() {

        // Below zero a timeout only increases retryCount; from zero upwards it resets the counter,
        // reports error 68 and cancels the scenario.
        if (retryCount < 0) {
            retryCount++;
        } else {
            retryCount = 0;

            reporter.onError(68);

            cancel();
        }
    }

    /**
     * Creates the transfer.
     *
     * @param listener the listener
     * @param loader the loader
     * @param fileTransferRequest the file transfer request
     * @return the file transfer task
     */
    protected FileTransferTask createTransfer(final FileTransferContext listener, final LoaderThread loader,
            final FileTransferRequest fileTransferRequest) {

        // Each task shares the connection, scenario id and timeout of this collector; subclasses
        // may override this to supply their own task.
        return new FileTransferTask(connection, fileTransferRequest, loader, listener, scenarioId, timeout);
    }

    @Override
    public boolean cancel() {

        // Nothing to stop before runScenario has begun.
        if (!running) {
            return true;
        }

        // awaitingReply makes cancel run once; it also makes the main loop break and changes how
        // runScenario ends.
        if (!awaitingReply) {

            logger.debug(MESSAGES[8]);
            awaitingReply = true;

            // With no connection or reporter there is nothing to notify, but the call still counts
            // as done.
            if (connection == null || reporter == null) {
                logger.debug(MESSAGES[10]);
                return true;
            }

            // drop transfers that are already done
            pendingTransfers.removeIf(FileTransferTask::isDone);

            // Live transfers are terminated one by one; with none left, the scenario is ended
            // directly through ScenarioTerminator.
            if (!pendingTransfers.isEmpty()) {
                // Terminates FileTransfer, any pending or new FileRequests are rejected
                pendingTransfers.stream().forEach(FileTransferTask::terminate);
            } else {

                ScenarioTerminator.terminate(connection, scenarioId, "");
            }

            // Runs in both branches, so submissions made after this point are terminated in
            // submitTransfer.
            stopExecutor();

            awaitResponse();

            cleanup();
        } else {

            logger.debug(MESSAGES[9]);
        }

        return true;
    }

    /**
     * Forwards transfer events to the reporter, keeps the BTS session alive
     * and restarts the reply timeout while progress is reported.
     */
    private class TransferListener extends TransferCallback {

        /**
         * Counts progress callbacks since the reply timer was last restarted.
         */
        private int count = 0;

        /**
         * With the test count > threshold, the timer is restarted on every 62nd progress callback:
         * calls 1 to 61 raise count to 61, and call 62 sees 61 > 60 and resets it to 0.
         */
        private final static int threshold = 60;

        private final static String logMessage = decode("");

        /**
         * Decodes a log message stored in the class file.
         *
         * @param encoded the encoded text
         * @return the decoded text
         */
        private static String decode(final String encoded) {
            // Uses the same position-modulo-5 XOR scheme as the outer decode, with its own five
            // keys.
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 34;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 93;
                        break;
                    default:
                        key = 101;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        /**
         * Instantiates a new transfer listener.
         *
         * @param ctx the ctx
         */
        public TransferListener(final FileTransferContext ctx) {
            super(ctx);
        }

        @Override
        public void onBytes(final String filename, long nBytes) {

            // Every byte report sends a WAIT message for the scenario before the count goes on to
            // the reporter.
            connection.sendToBTS(new WaitMessage(scenarioId)); // sends wait message

            reporter.onBytes(filename, nBytes);
        }

        @Override
        public void onProgress(final String fileName, float progress) {
            // Progress values are ignored; each call counts toward the timer restart.
            checkProgress();
        }

        /**
         * Check progress.
         */
        private void checkProgress() {
            // The timeout is cancelled before it is scheduled again, so long transfers that still
            // report progress do not trip onTimeout.
            if (count > threshold) {

                TimerService.getInstance().cancel(timeoutListener);
                TimerService.getInstance().schedule(timeoutListener, 650000L);
                count = 0;

                logger.debug(logMessage);
                return;
            }

            count++;
        }

        @Override
        public void onError(final int status) {

            // Setting aborted makes the main loop break before its next receive, whatever the
            // status.
            aborted = true;

            // Only status -1 also stops the pool; for other statuses the queued transfers keep
            // running.
            if (status == -1) {
                stopExecutor();
            }

            reporter.onError(status);

        }
    }

}
