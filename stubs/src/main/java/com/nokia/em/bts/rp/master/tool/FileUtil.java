package com.nokia.em.bts.rp.master.tool;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Replacement of the framework's file and XML helpers.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/** The text of a node, trimmed. */
	public static String readText(Node node) {
		return node.getTextContent().trim();
	}

	/** The child nodes of a node, in order. */
	public static List<Node> childNodesOf(Node node) {
		List<Node> children = new ArrayList<Node>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			children.add(child);
		}
		return children;
	}

	/** The number a node holds as its text. */
	public static int parseNode(Node node) {
		return Integer.parseInt(readText(node));
	}

	/** A node written out as XML. */
	public static String nodeToString(Node node) throws TransformerException {
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}

	/** The root element of an XML file, or null when it cannot be read or parsed. */
	public static Element parseXml(String path) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
		} catch (Exception exception) {
			return null;
		}
	}
}
