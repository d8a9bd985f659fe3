package com.nokia.em.bts.coreasset.scenario.btstests;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The running test scenarios by their scenario id, with the last status the BTS reported for each.
 */
public final class ScenarioRegistry {

	private static final ScenarioRegistry instance = new ScenarioRegistry();

	private final Map<Integer, Updatable> scenarios = new ConcurrentHashMap<Integer, Updatable>();
	private final Map<Integer, Integer> statuses = new ConcurrentHashMap<Integer, Integer>();

	private ScenarioRegistry() {
	}

	public static ScenarioRegistry getInstance() {
		return instance;
	}

	public void register(Updatable scenario, int scenarioId) {
		scenarios.put(scenarioId, scenario);
	}

	public void setStatus(int scenarioId, int status) {
		statuses.put(scenarioId, status);
	}
}
