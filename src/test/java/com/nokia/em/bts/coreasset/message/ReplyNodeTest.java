/*
 * Builds each reply message type from a parsed XML node through constructor references. It checks
 * which types refuse an unknown child element and that the others accept a body of nested
 * elements.
 */
package com.nokia.em.bts.coreasset.message;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.node;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.w3c.dom.Node;

public class ReplyNodeTest {

	/**
	 * Matches the (int, Node) constructors and declares Exception, so each type can be built in
	 * the same loop.
	 */
	private interface Reply {
		void build(int id, Node node) throws Exception;
	}

	@Test
	public void strictRepliesRefuseAnUnknownElementButAcceptText() throws Exception {
		Reply[] strict = { ModeNodeParser::new, ExtendedModeNodeParser::new, ValueFlagMessage::new,
				LicenceMessage::new, CoreAssetFileListMessage::new };
		for (Reply reply : strict) {
			// Text-only content is accepted, but an unknown child element must raise
			// InstantiationException.
			reply.build(1, node("<reply>text only</reply>"));
			try {
				reply.build(1, node("<reply><unknown>5</unknown></reply>"));
				fail("accepted an unknown element: " + reply);
			} catch (InstantiationException expected) {
			}
		}
	}

	@Test
	public void repliesLoadAndTakeABodyWithElements() throws Exception {
		Reply[] replies = { AssetFaultMessage::new, AssetStatusMessage::new, AssetTransferMessage::new,
				ConfigMessage::new, CoreAssetMessage::new, FileTransferMessage::new, ScaleValueMessage::new };
		for (Reply reply : replies) {
			// Nested value and item elements must load without throwing.
			reply.build(1, node("<reply><value>5</value><item><name>a</name></item></reply>"));
		}
	}
}
