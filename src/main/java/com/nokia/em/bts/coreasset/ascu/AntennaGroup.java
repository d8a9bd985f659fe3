package com.nokia.em.bts.coreasset.ascu;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The states of the antennas of a cell, one per table the antenna server sent.
 */
public class AntennaGroup {
    /**
     * Constructor.
     *
     * @param states Vector of hash tables, each the state of one antenna.
     */
    public AntennaGroup(Vector states) {
        for (int i = 0; i < states.size(); i++) {
            readings.addElement(new AntennaReading((Hashtable) states.elementAt(i)));
        }
    }

    public int size() {
        return readings.size();
    }

    public AntennaReading get(int i) {
        return (AntennaReading) readings.elementAt(i);
    }

    private Vector readings = new Vector();
}
