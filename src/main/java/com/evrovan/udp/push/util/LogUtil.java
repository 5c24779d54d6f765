/*
 * Static helpers: logNative and log4Console write to logcat at debug and info level, getLogMsg
 * formats a line, and writeUpLoadlog appends to a file in the app's files directory while the
 * upload setting allows it.
 */
package com.evrovan.udp.push.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging of the push client: to logcat, and to the error log file kept for upload.
 */
public class LogUtil {

	private static final String TAG = "SogouPush";
	private static final String UPLOAD_LOG_FILE = "push_upload.log";
	private static final String[] LEVELS = { "E", "W", "I" };

	/** Logs a line of the push client to logcat. */
	public static void logNative(Context context, String msg) {
		// Concatenating with "" turns a null msg into the text "null" before it reaches Log.
		Log.d(TAG, "" + msg);
	}

	/** A log line: level (0 error, 1 warning, 2 info), time and message. */
	public static String getLogMsg(int level, String msg) {
		// An out-of-range level gets "D": level 1 gives "W", while 5 or -1 gives "D".
		String tag = level >= 0 && level < LEVELS.length ? LEVELS[level] : "D";
		return tag + " " + TimeUtil.getTime(System.currentTimeMillis()) + " " + msg;
	}

	public static void log4Console(String tag, String msg) {
		Log.i(tag, "" + msg);
	}

	/** The stack trace of a throwable, as text. */
	public static String getExceptionInfo(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/** Appends a line to the error log kept for upload, while error log upload is enabled. */
	public static synchronized void writeUpLoadlog(Context context, String msg) {
		if (context == null || !PreferencesUtil.getErroLogUploadEnable(context)) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), UPLOAD_LOG_FILE), true);
			try {
				writer.write(msg + "\n");
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "writeUpLoadlog", e);
		}
	}
}
