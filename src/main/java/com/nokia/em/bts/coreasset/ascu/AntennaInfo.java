package com.nokia.em.bts.coreasset.ascu;

/**
 * An antenna the client knows.
 */
public interface AntennaInfo {

    /**
     * @return MAC address of the antenna.
     */
    String getMac();
}
