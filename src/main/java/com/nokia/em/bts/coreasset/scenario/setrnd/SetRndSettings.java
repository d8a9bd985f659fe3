package com.nokia.em.bts.coreasset.scenario.setrnd;

/**
 * Holder of the flag {@link SetRndScenario} reads.
 */
public class SetRndSettings {

    public static boolean enabled;
}
