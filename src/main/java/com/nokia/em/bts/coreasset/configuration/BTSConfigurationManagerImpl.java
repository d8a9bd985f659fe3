package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.rp.master.RatType;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.time.TimeListener;

/**
 * Configuration manager of one BTS connection, for one RAT type.
 */
public class BTSConfigurationManagerImpl implements ConfigurationOwner {

    private final BtsConnection connection;
    private final TimeListener listener;
    private final RatType ratType;

    public BTSConfigurationManagerImpl(BtsConnection connection, TimeListener listener) {
        this(connection, listener, null);
    }

    public BTSConfigurationManagerImpl(BtsConnection connection, TimeListener listener,
            RatType ratType) {
        this.connection = connection;
        this.listener = listener;
        this.ratType = ratType;
    }

    @Override
    public BtsConnection getBTSConnection() {
        return connection;
    }
}
