package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.rp.master.connection.BtsConnection;

/**
 * Owner of configuration objects: gives the BTS connection they send on.
 */
public interface ConfigurationOwner {

    /**
     * @return the BTS connection
     */
    BtsConnection getBTSConnection();
}
