package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * Runs a {@link BtsTestScenario2} on a thread of its own.
 */
class ExecutionThread extends Thread {
	final BtsTestScenario2 owner;

	ExecutionThread(BtsTestScenario2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.executeScenario();
	}
}
