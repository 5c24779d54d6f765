/*
 * Formats an epoch-millisecond time as a date-time string in the device's default time zone, with
 * layout and digits fixed by Locale.US.
 */
package com.evrovan.udp.push.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/** A readable local time, such as "2016-03-01 08:30:00". */
	public static String getTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}
}
