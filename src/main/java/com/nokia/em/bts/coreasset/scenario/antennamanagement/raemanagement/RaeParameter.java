package com.nokia.em.bts.coreasset.scenario.antennamanagement.raemanagement;

/**
 * A parameter of an antenna: its type and its text.
 */
public class RaeParameter {

	private String type;
	private String text;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
