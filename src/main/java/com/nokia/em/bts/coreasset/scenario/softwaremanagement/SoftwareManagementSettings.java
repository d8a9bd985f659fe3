package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

/**
 * Settings of the software management scenarios.
 */
public class SoftwareManagementSettings {

    public static int mode = 0;
}
