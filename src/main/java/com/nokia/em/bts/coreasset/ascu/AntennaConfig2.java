package com.nokia.em.bts.coreasset.ascu;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Antennas which are located in one tower.
 */
public class AntennaConfig2 {
    /**
     * Constructor for antenna configuration.
     *
     * @param systemProperties Hash table which contains system properties.
     * @param antennaProperties Vector which contains antenna properties.
     */
    public AntennaConfig2(Hashtable systemProperties, Vector antennaProperties) {
        //Save system properties to member variables.
        name = (String) systemProperties.get(strings[0]);
        address = (String) systemProperties.get(strings[1]);
        model = (String) systemProperties.get(strings[3]);
        vendor = (String) systemProperties.get(strings[2]);
        id = (String) systemProperties.get("id");

        // Save antenna properties.
        for (int i = 0; i < antennaProperties.size(); i++) {
            antennas.add(new AntennaEntry((Hashtable) antennaProperties.elementAt(i)));
        }

    }

    /**
     * Access method for antennas via vector.
     *
     * @return vector of antenna entries
     */
    public Vector getAntennas() {
        return this.antennas;
    }

    /**
     * Method returns one antenna entry.
     *
     * @param i number of antenna entry
     * @return antenna entry, or null if there is no such entry
     */
    public AntennaEntry getAntenna(int i) {
        if (i < antennas.size()) {
            return (AntennaEntry) antennas.elementAt(i);
        }
        else {
            return null;
        }
    }

    /**
     * Returns number of antennas in one tower.
     *
     * @return number of antennas
     */
    public int getAntennaCount() {
        return antennas.size();
    }

    /**
     * Add new antenna to vector.
     *
     * @param entry one antenna entry with parameters.
     */
    public void addAntenna(AntennaEntry entry) {
        antennas.addElement(entry);
    }

    /**
     * Id access method.
     *
     * @return tower id.
     */
    public String getId() {
        return this.id;
    }

    /**
     * Name access method.
     *
     * @return tower name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns IP address of ASUC device which controls antennas.
     *
     * @return IP address of ASCU device
     */
    public String getAddress() {
        return this.address;
    }

    /**
     * Returns model of tower.
     *
     * @return model
     */
    public String getModel() {
        return this.model;
    }

    /**
     * Returns vendor of tower.
     *
     * @return vendor of tower
     */
    public String getVendor() {
        return this.vendor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AntennaConfig2)) {
            return false;
        }
        AntennaConfig2 site = (AntennaConfig2) o;
        if (this.antennas != null ? !this.antennas.equals(site.antennas) : site.antennas != null) {
            return false;
        }
        if (this.name != null ? !this.name.equals(site.name) : site.name != null) {
            return false;
        }
        if (this.model != null ? !this.model.equals(site.model) : site.model != null) {
            return false;
        }
        if (this.address != null ? !this.address.equals(site.address) : site.address != null) {
            return false;
        }
        if (this.vendor != null ? !this.vendor.equals(site.vendor) : site.vendor != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = this.antennas != null ? this.antennas.hashCode() : 0;
        hash = 29 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 29 * hash + (this.address != null ? this.address.hashCode() : 0);
        hash = 29 * hash + (this.model != null ? this.model.hashCode() : 0);
        hash = 29 * hash + (this.vendor != null ? this.vendor.hashCode() : 0);
        return hash;
    }
// Variables *************************************************************************************
    /**
     * Vector which contains antennas which are located in same tower.
     */
    private Vector antennas = new Vector();
    /**
     * Name of tower.
     */
    private String name = "";
    /**
     * Id of tower.
     */
    private String id = "";
    /**
     * IP address of ASCU device.
     */
    private String address = "";
    /**
     * Model of tower
     */
    private String model = "";
    /**
     * Vendor of device.
     */
    private String vendor = "";
// Constants *************************************************************************************
    /** Property keys. */
    private static final String strings[] = {
        "",
        "",
        "",
        ""
    };
}
