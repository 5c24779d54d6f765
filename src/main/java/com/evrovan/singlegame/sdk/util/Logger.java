/*
 * Thin wrappers over android.util.Log that turn the message into a string with String.valueOf;
 * tags pass through unchanged and nothing here filters by level.
 */
package com.evrovan.singlegame.sdk.util;

import android.util.Log;

/**
 * Log output of the SDK. A null message is written as "null" (android.util.Log refuses null, and
 * callers pass exception messages, which may be null).
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
