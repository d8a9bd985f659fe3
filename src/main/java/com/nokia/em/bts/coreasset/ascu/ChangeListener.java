package com.nokia.em.bts.coreasset.ascu;

/**
 * Listener of the changes of an antenna.
 */
public interface ChangeListener {
}
