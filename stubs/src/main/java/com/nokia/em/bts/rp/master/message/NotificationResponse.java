package com.nokia.em.bts.rp.master.message;

/**
 * Replacement of the framework's answer to a {@link PerformanceNotification}: the paths of the
 * files handled, under the id of the BTS's request.
 */
public class NotificationResponse extends BtsMessage {

	private final String[] paths;

	public NotificationResponse(int requestId, String[] paths) {
		super(requestId);
		this.paths = paths;
	}
}
