package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

/**
 * The default {@link ResultHandler}: it ignores the result.
 */
public class AbstractSettings implements ResultHandler {

    public void handleResult(int kind) {
    }
}
