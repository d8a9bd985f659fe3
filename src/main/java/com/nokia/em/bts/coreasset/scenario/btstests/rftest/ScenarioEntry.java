package com.nokia.em.bts.coreasset.scenario.btstests.rftest;

import java.util.List;

/**
 * An RF test scenario: its steps, its name and three values; -1, -1.0f and "" stand for no value.
 */
public class ScenarioEntry {

	private final List<ScenarioStep> steps;
	private final String name;
	private final int firstValue;
	private final float secondValue;
	private final String thirdValue;

	public ScenarioEntry(List<ScenarioStep> steps, String name, int firstValue, float secondValue, String thirdValue) {
		this.steps = steps;
		this.name = name;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
	}

	public List<ScenarioStep> getSteps() {
		return steps;
	}

	public String getName() {
		return name;
	}

	public int getFirstValue() {
		return firstValue;
	}

	public float getSecondValue() {
		return secondValue;
	}

	public String getThirdValue() {
		return thirdValue;
	}
}
