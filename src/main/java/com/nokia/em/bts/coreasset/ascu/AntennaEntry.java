/*
 * Holds the fixed description of one antenna, copied once from a property table at construction
 * and read only through getters.
 */
package com.nokia.em.bts.coreasset.ascu;

import java.util.Hashtable;

/**
 * An antenna of a tower, as the antenna server describes it.
 */
public class AntennaEntry {
    /**
     * Constructor.
     *
     * @param properties Hash table which contains the antenna's properties.
     */
    public AntennaEntry(Hashtable properties) {
        // A missing String key leaves its field null, while a missing or non-Integer band, maxTilt
        // or minTilt throws NullPointerException or ClassCastException, and then no entry is
        // built.
        name = (String) properties.get("name");
        mac = (String) properties.get("mac");
        type = (String) properties.get("type");
        band = ((Integer) properties.get("band")).intValue();
        // Unlike AntennaReading, which divides tilts by ten, the tilt limits are kept as the
        // table's raw integers.
        maxTilt = ((Integer) properties.get("maxTilt")).intValue();
        minTilt = ((Integer) properties.get("minTilt")).intValue();
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getType() {
        return type;
    }

    public int getBand() {
        return band;
    }

    public int getMaxTilt() {
        return maxTilt;
    }

    public int getMinTilt() {
        return minTilt;
    }

    private String name;
    private String mac;
    private String type;
    private int band;
    private int maxTilt;
    private int minTilt;
}
