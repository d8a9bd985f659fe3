package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * Switch of the hardware scenarios.
 */
public class HardwareFlags {

    public static class Holder {

        public static boolean flag;
    }
}
