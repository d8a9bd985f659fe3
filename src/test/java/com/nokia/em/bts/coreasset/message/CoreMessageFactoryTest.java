/*
 * Feeds CoreMessageFactory.parse stubbed responses whose status is always 200. A well-formed body
 * must yield null, and a malformed or empty body must raise InstantiationException.
 */
package com.nokia.em.bts.coreasset.message;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.nokia.em.bts.rp.master.connection.RawResponse;

public class CoreMessageFactoryTest {

	private static RawResponse response(final String body) {
		return new RawResponse() {
			public String getBody() {
				return body;
			}

			public int getStatusCode() {
				return 200;
			}
		};
	}

	private static void assertRefused(String body) {
		try {
			new CoreMessageFactory().parse(response(body));
			fail("parsed: " + body);
		} catch (InstantiationException expected) {
		}
	}

	@Test
	public void wellFormedBodyMatchesNoReplyWhileNamesAreHidden() throws Exception {
		// Well-formed XML with a header id still matches no reply type, so parse returns null
		// rather than throwing.
		assertNull(new CoreMessageFactory().parse(response("<message><header><id>3</id></header><status>ok</status></message>")));
	}

	@Test
	public void malformedOrEmptyBodyIsRefused() {
		// The mismatched closing tag and the empty body must both fail parsing.
		assertRefused("<message><status>ok</message>");
		assertRefused("");
	}
}
