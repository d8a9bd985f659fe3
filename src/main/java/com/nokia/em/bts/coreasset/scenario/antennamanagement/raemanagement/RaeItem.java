package com.nokia.em.bts.coreasset.scenario.antennamanagement.raemanagement;

/**
 * An item of an antenna: name, type and value.
 */
public class RaeItem {

	private String name;
	private String type;
	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
