package com.nokia.em.bts.coreasset.message;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory. Its result code is read from the child
 * element resultCode, its parameters from the child elements parameter (the number of the
 * attribute id, the number of the text).
 */
public class ScenarioIdResponse extends MasterMessage {

	private int resultCode = -1;
	private final Map<Long, Long> parameters = new HashMap<Long, Long>();

	public ScenarioIdResponse(int id, Node node) {
		super(id);
		for (Node child : FileUtil.childNodesOf(node)) {
			if ("resultCode".equals(child.getNodeName())) {
				resultCode = FileUtil.parseNode(child);
			} else if ("parameter".equals(child.getNodeName())) {
				parameters.put(Long.valueOf(((Element) child).getAttribute("id")), Long.valueOf(FileUtil.readText(child)));
			}
		}
	}

	public int getResultCode() {
		return resultCode;
	}

	public Map<Long, Long> getParameters() {
		return parameters;
	}
}
