package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Replacement of the framework's parser that turns a raw answer of the BTS into a message.
 */
public interface ResponseParser {

	BtsMessage parse(RawResponse response) throws InstantiationException;
}
