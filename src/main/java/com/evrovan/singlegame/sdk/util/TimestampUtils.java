/*
 * Decides whether a lottery moment is open: inDate checks the overall period, and inTimeScope adds
 * daily windows parsed from text on each call. Windows are compared in seconds of the day from the
 * device calendar, and a malformed window is skipped rather than failing the whole check.
 */
package com.evrovan.singlegame.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time checks of the lottery. All times are milliseconds since the epoch, read in the device's
 * time zone.
 */
public class TimestampUtils {

	/** start <= now <= end. */
	public static boolean inDate(long now, long start, long end) {
		// Both bounds are inclusive; if start is after end nothing is in range.
		return now >= start && now <= end;
	}

	/**
	 * now is within [begin, end] and, on its day, within one of the daily windows of timeScope.
	 * timeScope is the text the rule screen shows: windows "HH:mm-HH:mm" separated by commas,
	 * e.g. "10:00-12:00,20:00-22:00"; a window's end is not part of it, and a window
	 * that ends before it starts runs past midnight. An empty timeScope means all day.
	 */
	public static boolean inTimeScope(long now, long begin, long end, String timeScope) {
		if (!inDate(now, begin, end)) {
			return false;
		}
		if (timeScope == null || timeScope.trim().length() == 0) {
			return true;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		// Seconds since local midnight, e.g. 10:30:15 gives 37815.
		int second = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		for (String window : timeScope.split(",")) {
			String[] ends = window.split("-");
			if (ends.length != 2) {
				continue;
			}
			int from = secondOfDay(ends[0]);
			int to = secondOfDay(ends[1]);
			if (from < 0 || to < 0) {
				continue;
			}
			// A plain window contains its start but not its end, e.g. 10:00-12:00 holds 11:59:59
			// but not 12:00:00; a wrapping 22:00-02:00 holds 23:00 and 01:00; equal ends hold
			// nothing.
			boolean in = from <= to ? second >= from && second < to : second >= from || second < to;
			if (in) {
				return true;
			}
		}
		// Also reached when every window was malformed, so bad text closes the whole day.
		return false;
	}

	/** "HH:mm" as seconds of the day, or -1 when it is not such a time. */
	private static int secondOfDay(String hhmm) {
		String[] parts = hhmm.trim().split(":");
		if (parts.length != 2) {
			return -1;
		}
		try {
			int hour = Integer.parseInt(parts[0]);
			int minute = Integer.parseInt(parts[1]);
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
				return -1;
			}
			// "9:5" passes as 09:05, since only the ranges are checked.
			return hour * 3600 + minute * 60;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Both times fall on the same calendar day. */
	public static boolean isSameDayOfMillis(long a, long b) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	/** For display, e.g. "2016-05-01 10:00". */
	public static String getTimeString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}
}
