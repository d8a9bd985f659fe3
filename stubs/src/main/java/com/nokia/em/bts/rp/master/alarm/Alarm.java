package com.nokia.em.bts.rp.master.alarm;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Replacement of the framework's alarm: it keeps the values it was raised with.
 */
public class Alarm {

	private final Object[] values;

	/** An alarm with no values: the base of {@link AlarmImpl}. */
	protected Alarm() {
		values = new Object[0];
	}

	public Alarm(int family, int module, int severity, int value4, int value5, String text, AlarmDetails details,
			String time, HashMap map9, HashMap map10, String value11, int value12, int value13, int value14,
			int value15, int value16, int value17, String value18, int value19, String value20, int value21,
			ArrayList list22, int value23) {
		values = new Object[] { family, module, severity, value4, value5, text, details, time, map9, map10, value11,
				value12, value13, value14, value15, value16, value17, value18, value19, value20, value21, list22,
				value23 };
	}
}
