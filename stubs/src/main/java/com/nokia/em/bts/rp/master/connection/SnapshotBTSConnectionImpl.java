package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.time.TimeListener;

/**
 * Replacement of the framework's connection used in snapshot mode: the same stand-in as
 * {@link BTSConnectionImpl}.
 */
public class SnapshotBTSConnectionImpl extends BTSConnectionImpl {

	public SnapshotBTSConnectionImpl(TimeListener timeListener) {
		super(timeListener, false);
	}
}
