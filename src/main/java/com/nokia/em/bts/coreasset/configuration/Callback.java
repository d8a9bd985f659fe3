package com.nokia.em.bts.coreasset.configuration;

/**
 * Receiver of the outcome of a task that a configuration object runs on the BTS.
 */
public interface Callback {

	/** The BTS accepted the request; its result follows. */
	void onAccepted();

	/** The BTS refused the request with this code. */
	void onRejected(int code);

	/** The request failed with this code. */
	void onError(int code);

	/** The request succeeded. */
	void onSuccess();
}
