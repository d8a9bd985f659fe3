package com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring;

import org.w3c.dom.Node;

/**
 * The SFP data the BTS notified, as the node of its notification.
 */
public class MonitoringData {

	private final Node node;

	public MonitoringData(Node node) {
		this.node = node;
	}

	public Node getNode() {
		return node;
	}
}
