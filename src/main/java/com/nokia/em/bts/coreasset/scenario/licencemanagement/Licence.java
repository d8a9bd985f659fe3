package com.nokia.em.bts.coreasset.scenario.licencemanagement;

/**
 * A licence of the BTS: its details and its attributes.
 */
public class Licence {

	private LicenceDetails details;
	private LicenceAttributes attributes;

	public void setDetails(LicenceDetails details) {
		this.details = details;
	}

	public void setAttributes(LicenceAttributes attributes) {
		this.attributes = attributes;
	}
}
