/*
 * Mutable configuration of a hardware unit: one state and eleven string parameters, param0 to
 * param10. Each is written by its own setter and stays null until set.
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * The configuration of a hardware unit: its state and its parameters.
 */
public class ConfigParams {

	/**
	 * With ACTIVE as its only constant, the state field is either ACTIVE or null.
	 */
	public enum HardwareState {
		ACTIVE
	}

	private HardwareState state;
	/**
	 * Setters store values without any check, so null or empty strings are kept as given and a
	 * later call overwrites an earlier one.
	 */
	private String param0;
	private String param1;
	private String param2;
	private String param3;
	private String param4;
	private String param5;
	private String param6;
	private String param7;
	private String param8;
	private String param9;
	private String param10;

	public void setState(HardwareState state) {
		this.state = state;
	}

	public void setParam0(String param0) {
		this.param0 = param0;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	public void setParam4(String param4) {
		this.param4 = param4;
	}

	public void setParam5(String param5) {
		this.param5 = param5;
	}

	public void setParam6(String param6) {
		this.param6 = param6;
	}

	public void setParam7(String param7) {
		this.param7 = param7;
	}

	public void setParam8(String param8) {
		this.param8 = param8;
	}

	public void setParam9(String param9) {
		this.param9 = param9;
	}

	public void setParam10(String param10) {
		this.param10 = param10;
	}
}
