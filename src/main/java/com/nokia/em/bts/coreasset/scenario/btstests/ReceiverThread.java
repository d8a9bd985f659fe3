package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * Receives the replies to the result request of a {@link BtsTestScenario2} on a thread of its own.
 */
class ReceiverThread extends Thread {
	final BtsTestScenario2 owner;

	ReceiverThread(BtsTestScenario2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.receiveLoop();
	}
}
