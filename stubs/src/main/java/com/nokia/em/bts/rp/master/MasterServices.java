package com.nokia.em.bts.rp.master;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.snapshot.Snapshot;
import com.nokia.em.bts.rp.master.snapshot.SnapshotSavable;
import com.nokia.em.bts.rp.master.time.TimeService;
import com.nokia.em.poseidon.comm.ftp.FtpService;

/**
 * Replacement of the framework's static services: the snapshot mode, the configuration folder, new
 * connections to the BTS (the stand-in of {@link BTSConnectionImpl}), the FTP and time services.
 */
public final class MasterServices {

	/** Separates the parts of a path under the configuration folder. */
	public static final String DEFAULT_CONFIG_KEY = "/";

	private static final TimeService timeService = new TimeService();
	private static final Set<SnapshotSavable> snapshotListeners = new CopyOnWriteArraySet<SnapshotSavable>();
	private static volatile boolean snapshotEnabled;
	private static volatile Snapshot snapshot;
	private static volatile FtpService ftpService;

	private MasterServices() {
	}

	/** Sets the snapshot mode: while it is on, scenarios send nothing to the BTS. */
	public static void setSnapshotEnabled(boolean enabled) {
		snapshotEnabled = enabled;
	}

	public static boolean isSnapshotEnabled() {
		return snapshotEnabled;
	}

	public static boolean isSnapshotMode() {
		return snapshotEnabled;
	}

	public static void setSnapshot(Snapshot value) {
		snapshot = value;
	}

	public static void addSnapshotListener(SnapshotSavable listener) {
		snapshotListeners.add(listener);
	}

	public static void removeSnapshotListener(SnapshotSavable listener) {
		snapshotListeners.remove(listener);
	}

	public static TimeService getTimeService() {
		return timeService;
	}

	public static FtpService getFtpService() {
		return ftpService;
	}

	public static void setFtpService(FtpService service) {
		ftpService = service;
	}

	/** A new connection to the BTS stand-in. */
	public static BtsConnection createConnection(boolean physical) {
		return new BTSConnectionImpl(null, physical);
	}

	/** The stand-in BTS keeps no state of its own that a reset would clear. */
	public static void resetBts() {
	}

	/** The folder that holds the configuration files: the working directory. */
	public static URL getConfigUrl() {
		try {
			return new File(System.getProperty("user.dir")).toURI().toURL();
		} catch (MalformedURLException exception) {
			throw new IllegalStateException(exception);
		}
	}
}
