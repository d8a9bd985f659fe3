/*
 * Checks that RfTestXmlFormatter.formatEntries skips null entries and steps, leaves out values
 * given as -1 or -1.0, and returns an empty string for a null or empty list.
 */
package com.nokia.em.bts.coreasset.scenario.btstests.rftest;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class RfTestXmlFormatterTest {

	/** The element names are hidden strings, that is "": the values stand one after the other. */
	@Test
	public void theEntriesAreFormattedWithoutTheValuesTheyLack() {
		ScenarioStep step = new ScenarioStep(1, -1, 2.5f, "");
		ScenarioStep noValues = new ScenarioStep(-1, -1, -1.0f, "");
		ScenarioEntry entry = new ScenarioEntry(Arrays.asList(step, null, noValues), "rx", -1, 3.0f, "x");
		ScenarioEntry empty = new ScenarioEntry(null, null, 4, -1.0f, "");
		// Traced: step adds 1 and 2.5, noValues adds nothing, entry adds rx, 3.0 and x, and empty
		// adds 4, giving 12.5rx3.0x4.
		assertEquals("12.5rx3.0x4", RfTestXmlFormatter.formatEntries(Arrays.asList(entry, null, empty)));
		assertEquals("", RfTestXmlFormatter.formatEntries(null));
		assertEquals("", RfTestXmlFormatter.formatEntries(Collections.emptyList()));
	}
}
