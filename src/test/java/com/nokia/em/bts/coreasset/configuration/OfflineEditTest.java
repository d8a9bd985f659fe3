/*
 * Checks that configuration objects can be edited only through copies. Copies accept settings,
 * carriers, sites and channel changes and notify their observers, while the live objects throw
 * UnsupportedOperationException. The tests also cover the sort order of RankComparator, the
 * copying of names, group ids, excluded ids and flags, and lookups that pass over ids with no
 * registered object. ConfigurationTasksTest.Recorder serves as the observer.
 */
package com.nokia.em.bts.coreasset.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;

public class OfflineEditTest {

	private final ConfigurationOwner owner = CoreAssetFactory.createConfigurationManager(new BTSConnectionImpl(null, false), null);
	private final CoreAssetConfiguration live = new CoreAssetConfiguration(owner, 4, -1, -1, -1, "c", -1, -1);
	private final CoreAssetSettings unit = new CoreAssetSettings(owner, 7, -1, -1, "u", -1, -1, -1);
	private final SiteConfiguration site = new SiteConfiguration(owner, 3, "s");
	private final ConfigurationTasksTest.Recorder observer = new ConfigurationTasksTest.Recorder();

	@Test
	public void copyIsEditedAndTellsItsObservers() throws Exception {
		ConfigurationPart copy = live.copy();
		copy.addObserver(observer);
		copy.setSetting("k", "v");
		copy.addCarrier(unit);
		copy.addSite(site);
		copy.setChannelAndSave(2);
		// The setting gives one change event, each added carrier and site gives one range event (7
		// to 14 for the unit built with 7, 3 to 10 for the site built with 3), and
		// setChannelAndSave gives a final change.
		observer.expect("changed", "rangeChanged 7 14", "rangeChanged 3 10", "changed");
		assertEquals("v", copy.getSetting("k"));
		assertEquals(Arrays.asList(unit), copy.getCarriers());

		ConfigurationUnit unitCopy = unit.copy();
		unitCopy.addObserver(observer);
		unitCopy.setSetting("k", "v");
		observer.expect("changed");
	}

	@Test
	public void liveObjectsRefuseEdits() {
		// startTask on a copy is refused as well, so a copy accepts edits but not tasks.
		List<Runnable> edits = Arrays.asList(() -> live.setSetting("k", "v"), () -> live.addSite(site),
				() -> live.addCarrier(unit), () -> unit.setSetting("k", "v"), () -> live.copy().startTask(observer, 49));
		for (Runnable edit : edits) {
			try {
				edit.run();
				fail();
			} catch (UnsupportedOperationException expected) {
			}
		}
	}

	@Test
	public void sitesComeBeforeCarriersThenById() {
		SiteConfiguration first = new SiteConfiguration(owner, 1, "a");
		CoreAssetSettings other = new CoreAssetSettings(owner, 2, -1, -1, "v", -1, -1, -1);
		List<Object> items = new ArrayList<Object>(Arrays.asList(other, site, unit, first));
		// Sites sort before carriers, and within each kind by the value they were built with: site
		// 1, site 3, carrier 2, carrier 7.
		Collections.sort(items, new RankComparator());
		assertEquals(Arrays.asList(first, site, other, unit), items);
		try {
			// Comparing a site with a CoreAssetConfiguration throws ClassCastException rather than
			// ordering the two.
			new RankComparator().compare(site, live);
			fail();
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void copiesKeepNameGroupsAndFlags() {
		ConfigurationItem item = new ConfigurationItem(1, "n");
		item.addGroupId(2);
		item.addExcludedId(3);
		// The excluded id 3 stays out of the group ids.
		assertEquals(new TreeSet<Integer>(Arrays.asList(2)), item.getGroupIds());
		ConfigurationItem readOnly = new ConfigurationItem(5);
		readOnly.setName("g");
		readOnly.addGroupId(4);
		readOnly.addExcludedId(6);
		// The clone must carry over the name set after construction, the group ids and the
		// excluded ids.
		ConfigurationNode clone = readOnly.cloneNode();
		assertEquals("g", clone.getName());
		assertEquals(readOnly.getGroupIds(), clone.getGroupIds());
		assertEquals(readOnly.getExcludedIds(), clone.getExcludedIds());

		unit.addFeatureFlag(45);
		unit.addEnabledFlag(2);
		ConfigurationUnit copy = unit.copy();
		assertTrue(copy.hasFeatureFlag(45));
		assertEquals(Arrays.asList(2), copy.getEnabledFlags());
	}

	@Test
	public void lookupsSkipAnIdWithoutObject() {
		live.addSiteId(9);
		live.addSiteId(3);
		Environment.getSite().add(site);
		assertSame(site, live.findSiteByName("s"));
		// Site id 9 has no object and is passed over, so the search by name still finds the site
		// built with 3; the lookup for page 8 yields null.
		assertNull(unit.getPage(8));
	}
}
