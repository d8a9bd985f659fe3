/*
 * Runs BTS commissioning: start hands the scenario to a StartTask, which queries the BTS and
 * starts one file transfer per listed file, and one inner FileTransferListener per transfer
 * reports that transfer's events to the CommissioningListener. StartTask fills pendingNames and
 * pendingPaths in request order, and the callbacks drain them from the front, ignoring the file
 * name they are given. Entries therefore match transfers only while events arrive in start order.
 * The static failureCount is written by StartTask and read by every new instance's constructor.
 */
package com.nokia.em.bts.coreasset.scenario.commissioning;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferCallback;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/** The {@code CommissioningScenario} asks the BTS for its info and requests
 *  each of the files listed in the answer.
 */
public class CommissioningScenario implements Scenario {
    final CommissioningListener listener;
    final Logger logger;
    final BtsConnection connection;
    /**
     * One entry per started transfer, taken off the front when that transfer completes or fails;
     * copy-on-write, so adds by the task and removals by callbacks need no extra locking.
     */
    protected List<String> pendingNames;
    /**
     * One entry per started transfer, taken off the front by the first progress event or by an
     * error that comes before any progress.
     */
    protected List<String> pendingPaths;
    /**
     * Defaults to BTS and is sent inside the BtsInfoRequest; the three-argument constructor
     * overrides it.
     */
    BtsMessage.DestinationType targetType;
    
    /**
     * Static, so it is shared by all instances and by StartTask.
     */
    public static int failureCount = 0;

    private static final String message = decode("");

    public CommissioningScenario(final CommissioningListener listener, final BtsConnection connection) {
        this.listener = listener;
        logger = Logger.getLogger(getClass());
        this.connection = connection;
        pendingNames = new CopyOnWriteArrayList<String>();
        pendingPaths = new CopyOnWriteArrayList<String>();
        targetType = BtsMessage.DestinationType.BTS;
        // flips the shared flag once a failure has been counted
        if (failureCount != 0) {
            CoreAssetFactory.snapshotEnabled = !CoreAssetFactory.snapshotEnabled;
        }
    }
    
    /**
     * Delegates first, so the shared-flag check runs before targetType is replaced.
     */
    public CommissioningScenario(final CommissioningListener listener, final BtsConnection connection, final BtsMessage.DestinationType targetType) {
        this(listener, connection);
        this.targetType = targetType;
    }

    @Override
    public boolean cancel() {
        logger.debug(message);
        return true;
    }

    @Override
    public void start() {
        // Each call starts a new task, and nothing here prevents a second concurrent start.
        new StartTask(this).start();
    }

    /** Reverses the XOR obfuscation of the string constants. */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key cycles with the character index, for example index 7 gives 7 % 5 = 2 and key
            // 1; XOR with the same key restores the input.
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one object.
        return new String(chars).intern();
    }

    /**
     * A non-static inner class, created via scenario.new in StartTask, so it reads that scenario's
     * listener and queues.
     */
    class FileTransferListener extends FileTransferCallback {
        /** Whether this transfer's entry of {@link #pendingPaths} is taken. */
        private boolean received;

        @Override
        public void onComplete(final String fileName) {
            // Hands out the head name, not fileName; an empty queue makes remove(0) throw
            // IndexOutOfBoundsException.
            listener.fileFinished(pendingNames.remove(0));
        }

        @Override
        public void onProgress(final String fileName, final long transferred) {
            // The flag limits the fileReceived report to the first progress event of this
            // transfer.
            if (!received) {
                received = true;
                listener.fileReceived(pendingPaths.remove(0));
            }
        }

        @Override
        public void onError(final String message) {
            // An error before any progress still removes this transfer's pendingPaths entry,
            // keeping both queues the same length.
            if (!received) {
                received = true;
                pendingPaths.remove(0);
            }
            listener.fileFailed(message, pendingNames.remove(0));
        }

    }
}
