/*
 * Mutable holder of the three string values of an antenna set entry; each setter overwrites one
 * field, and unset fields stay null.
 */
package com.nokia.em.bts.coreasset.scenario.antennamanagement.raemanagement;

/**
 * An entry of an antenna set: three values.
 */
public class RaeEntry {

	private String firstValue;
	private String secondValue;
	private String thirdValue;

	public void setFirstValue(String firstValue) {
		this.firstValue = firstValue;
	}

	public void setSecondValue(String secondValue) {
		this.secondValue = secondValue;
	}

	public void setThirdValue(String thirdValue) {
		this.thirdValue = thirdValue;
	}
}
