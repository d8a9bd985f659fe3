package com.nokia.em.bts.coreasset.scenario.licencemanagement;

/**
 * Switch of the licence request: when set, {@link LicenceTask} goes on after a failure.
 */
public class LicenceFlags {

    public static boolean flag;
}
