package com.nokia.em.bts.rp.master.security;

import com.nokia.em.bts.rp.master.connection.BtsConnection;

/**
 * Replacement of the framework's security manager, bound to one BTS connection.
 */
public class SecurityManagerImpl implements SecurityManager {

	private final BtsConnection connection;

	public SecurityManagerImpl(BtsConnection connection) {
		this.connection = connection;
	}
}
