package com.nokia.em.poseidon.comm.http;

/**
 * Replacement of the framework's URL builder.
 */
public final class UrlBuilder {

	private UrlBuilder() {
	}

	/** scheme://host:port/path; an empty scheme is http. */
	public static String build(String scheme, String host, int port, String path) {
		return (scheme.isEmpty() ? "http" : scheme) + "://" + host + ":" + port + "/" + path;
	}
}
