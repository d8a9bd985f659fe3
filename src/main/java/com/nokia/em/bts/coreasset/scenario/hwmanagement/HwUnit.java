package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * A hardware unit: its id and temperature.
 */
public class HwUnit {

	private final int id;
	private final float temperature;

	public HwUnit(int id, float temperature) {
		this.id = id;
		this.temperature = temperature;
	}
}
