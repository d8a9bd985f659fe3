package com.nokia.em.bts.coreasset.scenario.cabinettests;

/**
 * An entry of a cabinet test: its name, source, target and kind (0 to 3, -1 unknown).
 */
public interface CabinetEntry {

	String getName();

	String getSource();

	String getTarget();

	int getKind();
}
