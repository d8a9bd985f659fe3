package com.nokia.em.bts.coreasset.scenario.serviceaccount;

/**
 * Holder of the counter {@link ServiceAccount} updates.
 */
public class ServiceAccountSettings {

	public static int counter;
}
