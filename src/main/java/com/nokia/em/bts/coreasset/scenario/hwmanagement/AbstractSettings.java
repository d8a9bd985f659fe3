package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * The availability of a hardware unit, as a {@link HwAvailabilityScenario} receives it by name.
 */
public enum AbstractSettings {
	Available, AlreadyInModel, NotAvailable
}
