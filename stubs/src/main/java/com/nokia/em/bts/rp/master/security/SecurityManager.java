package com.nokia.em.bts.rp.master.security;

/**
 * Replacement of the framework's security manager of a BTS connection; the library calls no member.
 */
public interface SecurityManager {
}
