package com.nokia.em.bts.coreasset.configuration;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A site of the BTS's configuration (type code 10); its id is kept as its state.
 */
public class SiteConfiguration extends AbstractCoreAssetConfiguration implements Cabinet {

	private final String name;

	public SiteConfiguration(ConfigurationOwner owner, int id, String name) {
		super(owner, id, 10);
		this.name = name;
	}

	@Override
	public int getId() {
		return getState();
	}

	@Override
	public String getName() {
		return name;
	}

	/** Tells the observers that the configuration (type code 5) left this site. */
	@Override
	public void removeConfiguration(CoreAssetConfiguration configuration) {
		notifyRangeRemoved(configuration.getConfigId(), 5);
	}

	@Override
	void applyTo(Configurable originalObject) {
	}

	@Override
	protected Node buildNode(Document doc) {
		return doc.createElement(typeName(getMode()));
	}

	/** A site has no offline copy: it is its own configuration object. */
	@Override
	public Object toConfigObject() {
		return this;
	}
}
