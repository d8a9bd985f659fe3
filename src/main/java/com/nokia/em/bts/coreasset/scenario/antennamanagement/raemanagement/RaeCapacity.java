package com.nokia.em.bts.coreasset.scenario.antennamanagement.raemanagement;

/**
 * A capacity of an antenna: its id and value.
 */
public class RaeCapacity {

	private int id;
	private int value;

	public void setId(int id) {
		this.id = id;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
