package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: the state of a connection a test follows. Its
 * values are read from the child elements connectionId, connectionState, name, value, infoType
 * and description.
 */
public class ConnectionInfoResponse extends MasterMessage {

	private int connectionId = -1;
	private int connectionState = -1;
	private String name;
	private String value;
	private String infoType;
	private String description;

	public ConnectionInfoResponse(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			switch (child.getNodeName()) {
			case "connectionId":
				connectionId = FileUtil.parseNode(child);
				break;
			case "connectionState":
				connectionState = FileUtil.parseNode(child);
				break;
			case "name":
				name = FileUtil.readText(child);
				break;
			case "value":
				value = FileUtil.readText(child);
				break;
			case "infoType":
				infoType = FileUtil.readText(child);
				break;
			case "description":
				description = FileUtil.readText(child);
				break;
			default:
				break;
			}
		}
	}

	public int getConnectionId() {
		return connectionId;
	}

	public int getConnectionState() {
		return connectionState;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getInfoType() {
		return infoType;
	}

	public String getDescription() {
		return description;
	}
}
