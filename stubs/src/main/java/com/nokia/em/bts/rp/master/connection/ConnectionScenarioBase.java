package com.nokia.em.bts.rp.master.connection;

/**
 * Replacement of the framework's base of a scenario that follows the state of its connection
 * (added with {@link BtsConnection#addConnectionInfoListener}); the library calls no member.
 */
public abstract class ConnectionScenarioBase {
}
