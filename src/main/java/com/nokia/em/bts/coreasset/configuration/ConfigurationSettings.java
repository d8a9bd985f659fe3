package com.nokia.em.bts.coreasset.configuration;

/**
 * Switch of the configuration.
 */
public class ConfigurationSettings {

    public static boolean flag;
}
