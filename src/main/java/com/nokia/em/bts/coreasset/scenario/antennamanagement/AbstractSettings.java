package com.nokia.em.bts.coreasset.scenario.antennamanagement;

/**
 * Switch of the antenna management scenarios.
 */
public class AbstractSettings {

    public static boolean debugEnabled;
}
