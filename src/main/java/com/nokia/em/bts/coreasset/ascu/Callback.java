package com.nokia.em.bts.coreasset.ascu;

/**
 * The sector that is registered with a tower.
 */
public interface Callback {

    String getId();

    String getName();

    String getType();

    String getVersion();
}
