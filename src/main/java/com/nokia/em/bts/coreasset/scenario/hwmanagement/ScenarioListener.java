package com.nokia.em.bts.coreasset.scenario.hwmanagement;

/**
 * The listener a {@link HwConfigScenario} hands on with its request.
 */
public interface ScenarioListener {
}
