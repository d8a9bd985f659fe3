/*
 * JUnit tests of CoreAssetFactory's sharing rules. The connection it creates is started and
 * reused, and snapshot mode yields a snapshot connection. Alarms and scenarios come one per
 * destination type, configuration managers one per RAT type, and every connection shares one
 * scenario. A configuration flag withholds the registered certificate service.
 */
package com.nokia.em.bts.coreasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.em.bts.coreasset.configuration.ConfigurationOwner;
import com.nokia.em.bts.rp.master.RatType;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.SnapshotBTSConnectionImpl;
import com.nokia.em.bts.rp.master.message.BtsMessage.DestinationType;
import com.nokia.em.bts.rp.master.time.TimeListener;
import com.nokia.em.poseidon.PoseidonRuntime;
import com.nokia.em.poseidon.services.certificate.CertificateService;

public class CoreAssetFactoryTest {

	private final TimeListener time = new TimeListener() {
	};

	@Test
	public void createConnectionGivesTheOneStartedConnectionOrInSnapshotModeASnapshotOne() {
		BtsConnection connection = CoreAssetFactory.createConnection(time);
		assertTrue(((BTSConnectionImpl) connection).isStarted());
		// A second call returns the very same instance, so the factory keeps one connection across
		// calls.
		assertSame(connection, CoreAssetFactory.createConnection(time));

		CoreAssetFactory.setSnapshotEnabled(true);
		try {
			BtsConnection snapshot = CoreAssetFactory.createConnection(time);
			assertTrue(snapshot instanceof SnapshotBTSConnectionImpl);
			assertTrue(((SnapshotBTSConnectionImpl) snapshot).isStarted());
		} finally {
			// Snapshot mode is a static factory setting, so it is turned off in finally to keep it
			// out of later tests.
			CoreAssetFactory.setSnapshotEnabled(false);
		}
	}

	@Test
	public void oneAlarmAndOneScenarioPerDestinationType() {
		BtsConnection connection = CoreAssetFactory.createBtsConnection();
		int types = DestinationType.values().length;
		assertEquals(types, CoreAssetFactory.createAlarmsForAllMessages(connection).size());
		assertEquals(types, CoreAssetFactory.createScenariosForAllMessages(connection).size());
	}

	@Test
	public void oneConfigurationManagerPerRatType() {
		BtsConnection connection = CoreAssetFactory.createBtsConnection();
		RatType lte = new RatType();
		ConfigurationOwner manager = CoreAssetFactory.createConfigurationManagerFor(connection, time, lte);
		assertSame(connection, manager.getBTSConnection());
		// The manager is kept per RatType. Another connection with the same RatType object gets
		// the first manager back, while a second RatType object, built the same way, gets a new
		// manager.
		assertSame(manager, CoreAssetFactory.createConfigurationManagerFor(CoreAssetFactory.createBtsConnection(), time, lte));
		assertNotSame(manager, CoreAssetFactory.createConfigurationManagerFor(connection, time, new RatType()));
	}

	@Test
	public void everyConnectionSharesOneScenario() {
		BtsConnection first = CoreAssetFactory.createBtsConnection();
		BtsConnection second = CoreAssetFactory.createBtsConnection();
		// Two separately created connections get one scenario object, which is also the one
		// returned for the BTS destination type.
		assertSame(CoreAssetFactory.getScenario(first), CoreAssetFactory.getScenario(second));
		assertSame(CoreAssetFactory.getScenario(first),
				CoreAssetFactory.getScenarioForMessage(second, DestinationType.BTS));
	}

	@Test
	public void theCertificateServiceIsWithheldUnderTheFlag() {
		CertificateService service = new CertificateService() {
		};
		PoseidonRuntime.getInstance().registerService(service, "certificates", false);
		assertSame(service, CoreAssetFactory.getCertificateService());

		// With this configuration property set to true, the factory returns null instead of the
		// registered service. Removing it in finally restores the shared runtime configuration.
		PoseidonRuntime.getInstance().getConfiguration().setProperty("", "true");
		try {
			assertNull(CoreAssetFactory.getCertificateService());
		} finally {
			PoseidonRuntime.getInstance().getConfiguration().remove("");
		}
	}
}
