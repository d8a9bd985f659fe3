/*
 * Reply from the BTS carrying a DOM node, which BackhaulParamsScenario reads through getNode() to
 * build a BackhaulConfig.
 */
package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

import com.nokia.em.bts.rp.master.message.MasterMessage;

import org.w3c.dom.Node;

public class NodeReplyMessage extends MasterMessage {
    private Node node;

    public NodeReplyMessage(int transactionId, Node node) {
        super(transactionId);
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
