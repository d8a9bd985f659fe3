package com.nokia.em.bts.coreasset.configuration;

import org.apache.log4j.Logger;

import com.nokia.em.bts.rp.master.RatType;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.time.TimeListener;

/**
 * Configuration manager of one BTS connection, for one RAT type. It puts the live model of the BTS
 * into {@link Environment} and requests its settings units from the BTS.
 */
public class BTSConfigurationManagerImpl implements ConfigurationOwner {

    final BtsConnection btsConnection;
    final Logger logger = Logger.getLogger(getClass());
    private final TimeListener listener;
    private final RatType ratType;

    public BTSConfigurationManagerImpl(BtsConnection connection, TimeListener listener) {
        this(connection, listener, null);
    }

    public BTSConfigurationManagerImpl(BtsConnection connection, TimeListener listener,
            RatType ratType) {
        this.btsConnection = connection;
        this.listener = listener;
        this.ratType = ratType;
        Environment.setSite(new Site());
    }

    @Override
    public BtsConnection getBTSConnection() {
        return btsConnection;
    }

    /**
     * @return the live settings unit of this id, or null
     */
    ConfigurationUnit getUnit(int unitId) {
        return Environment.getSite().getSettings(unitId);
    }

    /** Tells the unit's observers that the BTS committed it. */
    void updateUnit(int unitId) {
        getUnit(unitId).notifyCommit();
    }

    /**
     * Requests the settings unit of this id from the BTS; the unit's observers are told the outcome.
     */
    public void requestUnit(int unitId) {
        new UnitRequestTask(this, unitId).start();
    }
}
