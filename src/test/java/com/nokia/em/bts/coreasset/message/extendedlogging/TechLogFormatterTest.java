/*
 * Checks TechLogFormatter against one anonymous TechLogData whose name, single header and single
 * content line are fixed. The hex header value 0x1F must come out as 31, while the name, list and
 * whole-log formats are all expected to be empty strings.
 */
package com.nokia.em.bts.coreasset.message.extendedlogging;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.nokia.em.bts.coreasset.scenario.techlogfiles.TechLogData;

public class TechLogFormatterTest {

	private final TechLogData data = new TechLogData("", 36) {
		@Override
		public String getName() {
			return "name";
		}

		@Override
		public Map<String, String> getHeaders() {
			return Collections.singletonMap("length", "0x1F");
		}

		@Override
		public List<String> getContents() {
			return Collections.singletonList("content");
		}
	};

	@Test
	public void headerValuesAreShownInDecimal() {
		// Worked value: 0x1F is 1 × 16 + 15 = 31, returned as text.
		assertEquals("31", TechLogFormatter.parseHexValue("0x1F"));
		// The header key and its decimal value are expected to be joined with no separator:
		// "length" followed by "31".
		assertEquals("length31", TechLogFormatter.formatHeaders(data));
		assertEquals("", TechLogFormatter.formatName(data));
		assertEquals("", TechLogFormatter.formatList(data));
		assertEquals("", TechLogFormatter.formatTechLog(data));
	}
}
