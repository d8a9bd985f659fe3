package com.nokia.em.bts.coreasset.ascu;

import java.util.Hashtable;

/**
 * The state of an antenna, as the antenna server reports it. Tilts are held in tenths of a
 * degree by the server and given in degrees.
 */
public class AntennaReading {
    /**
     * Constructor.
     *
     * @param properties Hash table which contains the antenna's state.
     */
    public AntennaReading(Hashtable properties) {
        name = (String) properties.get("name");
        mac = (String) properties.get("mac");
        type = (String) properties.get("type");
        status = (String) properties.get("status");
        tilt = ((Integer) properties.get("tilt")).intValue() / 10f;
        targetTilt = ((Integer) properties.get("targetTilt")).intValue() / 10f;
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

    public String getStatus() {
        return status;
    }

    public float getTilt() {
        return tilt;
    }

    public float getTargetTilt() {
        return targetTilt;
    }

    private String name;
    private String mac;
    private String type;
    private String status;
    private float tilt;
    private float targetTilt;
}
