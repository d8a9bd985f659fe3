package com.nokia.em.bts.coreasset.scenario.btstests.rftest;

/**
 * A step of an RF test scenario: four values; -1, -1.0f and "" stand for no value.
 */
public class ScenarioStep {

	private final int firstValue;
	private final int secondValue;
	private final float thirdValue;
	private final String fourthValue;

	public ScenarioStep(int firstValue, int secondValue, float thirdValue, String fourthValue) {
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
		this.fourthValue = fourthValue;
	}

	public int getFirstValue() {
		return firstValue;
	}

	public int getSecondValue() {
		return secondValue;
	}

	public float getThirdValue() {
		return thirdValue;
	}

	public String getFourthValue() {
		return fourthValue;
	}
}
