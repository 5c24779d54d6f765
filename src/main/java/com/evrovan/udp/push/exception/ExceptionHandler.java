/*
 * A process-wide singleton that init installs as the default uncaught-exception handler; it keeps
 * the handler it displaces and calls it after logging the error to logcat and to the upload file.
 */
package com.evrovan.udp.push.exception;

import android.content.Context;

import com.evrovan.udp.push.util.LogUtil;

/**
 * Writes an uncaught exception of the push service to the upload log, then hands it to the
 * handler that was there before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static ExceptionHandler instance;

	private final Context context;
	private Thread.UncaughtExceptionHandler previous;
	private boolean inited;

	private ExceptionHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ExceptionHandler getInstance(Context context) {
		if (instance == null) {
			instance = new ExceptionHandler(context);
		}
		return instance;
	}

	public boolean isInited() {
		return inited;
	}

	public void init() {
		// Run init only once: a second call would store this handler itself as previous, and
		// uncaughtException would then call itself.
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		inited = true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String msg = LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(ex));
		LogUtil.logNative(context, msg);
		LogUtil.writeUpLoadlog(context, msg);
		// Passing the exception on lets the earlier handler, normally the system's, end the
		// process as usual.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
