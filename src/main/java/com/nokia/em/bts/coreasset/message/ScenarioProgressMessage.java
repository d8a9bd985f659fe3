package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * A reply of the BTS, built by CoreMessageFactory.
 */
public class ScenarioProgressMessage extends MasterMessage {

	public ScenarioProgressMessage(int id, Node node) {
		super(id);
	}
}
