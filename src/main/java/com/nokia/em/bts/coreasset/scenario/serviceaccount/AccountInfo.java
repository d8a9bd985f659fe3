package com.nokia.em.bts.coreasset.scenario.serviceaccount;

/**
 * An account for service access to the BTS.
 */
public interface AccountInfo {

	int getAccountType();

	String getUserName();

	String getPassword();
}
