package com.nokia.em.poseidon.util.xml;

/**
 * Replacement of the platform's XML helpers.
 */
public final class XmlUtil {

	private XmlUtil() {
	}

	/** The text with &amp; &lt; &gt; &quot; and &apos; replaced by their entities. */
	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
