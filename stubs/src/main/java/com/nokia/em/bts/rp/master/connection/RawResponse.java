package com.nokia.em.bts.rp.master.connection;

/**
 * Replacement of the framework's raw answer of the BTS: an XML body and an HTTP status.
 */
public interface RawResponse {

	String getBody();

	int getStatusCode();
}
