/*
 * Wraps an event id string as a named event. EventCenter keys its handler map on toString, so two
 * Event objects built from the same id reach the same handlers.
 */
package com.torsazo.wenwen.core.event;

public class Event {

	/**
	 * Id constants grouped by leading digit. They are only ever compared as strings, so each must
	 * stay unique to keep the handlers of different events apart.
	 */
	public static class EventID {
		public static final String SUBSCRIPTION_ADD = "10001";
		public static final String SUBSCRIPTION_DELETE = "10002";
		public static final String SUBSCRIPTION_MODIFY = "10003";
		public static final String SUBSCRIPTION_NEED_REFRESH = "10004";// Subscription
																		// need
																		// be
																		// refresh
		public static final String SUBSCRIPTION_UPDATE = "10005";
		public static final String MEDIA_ITEM_STATUS_CHANGE = "20001";
		public static final String MEDIA_BAR_STATUS_CHANGE = "20002";
		public static final String UNREAD_MESSAGE = "40001";
		public static final String APP_ACTION_STATUS_CHANGE = "40003";
		public static final String INSTALLED_APP_CHANGE = "40002";
		public static final String USER_INFO_UPDATE = "30001";
		public static final String USER_VERIFICATION_CODE = "30002";
		public static final String CONTROL_VOLUME_CHANGE = "50001";
	}

	public String name;

	public Event(String eventId) {
		name = eventId;
	}

	/**
	 * EventCenter uses this text as its map key, so changing the format changes which
	 * registrations a trigger matches.
	 */
	@Override
	public String toString() {
		return "Event [name=" + name + "]";
	}

}
