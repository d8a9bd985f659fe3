package com.nokia.em.bts.rp.master;

/**
 * Replacement of the framework's radio access technology; the library only tells its values apart.
 */
public class RatType {
}
