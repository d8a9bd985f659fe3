/*
 * Reads a scenario-completion reply from the children of a DOM node into five fields, which the
 * getters return unchanged; children with other names are skipped.
 */
package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;
import com.nokia.em.bts.rp.master.tool.FileUtil;

/**
 * A reply of the BTS, built by CoreMessageFactory: a scenario has completed. Its values are read
 * from the child elements result, resultCode, resultText, completionType and duration.
 */
public class ScenarioCompleteMessage extends MasterMessage {

	private String result;
	/**
	 * Stays -1 when the reply lacks this element; the string fields then stay null and duration
	 * stays 0.
	 */
	private int resultCode = -1;
	private String resultText;
	private String completionType;
	private long duration;

	public ScenarioCompleteMessage(int id, Node node) {
		super(id);
		// Only direct children are read; if a name repeats, the last one wins.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			switch (child.getNodeName()) {
			case "result":
				result = FileUtil.readText(child);
				break;
			case "resultCode":
				resultCode = FileUtil.parseNode(child);
				break;
			case "resultText":
				resultText = FileUtil.readText(child);
				break;
			case "completionType":
				completionType = FileUtil.readText(child);
				break;
			case "duration":
				// Long.parseLong throws NumberFormatException on text such as "1.5", which ends
				// the constructor.
				duration = Long.parseLong(FileUtil.readText(child));
				break;
			default:
				break;
			}
		}
	}

	public String getResult() {
		return result;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultText() {
		return resultText;
	}

	public String getCompletionType() {
		return completionType;
	}

	public long getDuration() {
		return duration;
	}
}
