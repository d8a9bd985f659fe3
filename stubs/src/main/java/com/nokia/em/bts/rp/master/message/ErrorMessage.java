package com.nokia.em.bts.rp.master.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * Replacement of the framework's acknowledgement of a request by the BTS.
 * Its values are read from the child elements success, retry, pending, retryRequired, errorCode
 * and errorText.
 */
public class ErrorMessage extends BtsMessage {

	private boolean success;
	private boolean retry;
	private boolean pending;
	private boolean retryRequired;
	private int errorCode = -1;
	private String errorText;

	public ErrorMessage(int id, Node node) {
		super(id);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			String text = FileUtil.readText(child);
			switch (child.getNodeName()) {
			case "success":
				success = Boolean.parseBoolean(text);
				break;
			case "retry":
				retry = Boolean.parseBoolean(text);
				break;
			case "pending":
				pending = Boolean.parseBoolean(text);
				break;
			case "retryRequired":
				retryRequired = Boolean.parseBoolean(text);
				break;
			case "errorCode":
				errorCode = Integer.parseInt(text);
				break;
			case "errorText":
				errorText = text;
				break;
			default:
				break;
			}
		}
	}

	public boolean isSuccess() {
		return success;
	}

	/** True when the BTS will try again and send a further reply. */
	public boolean isRetry() {
		return retry;
	}

	/** True when the BTS is still at work and sends a further reply. */
	public boolean isPending() {
		return pending;
	}

	/** True when the BTS retries and sends a further reply. */
	public boolean isRetryRequired() {
		return retryRequired;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorText() {
		return errorText;
	}
}
