/*
 * Bound to the main looper at creation, so its messages and posts run on the UI thread whichever
 * thread first called getInstance.
 */
package com.evrovan.singlegame.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, shared by the SDK to run work on the UI thread.
 */
public class SoHandler extends Handler {

	private static SoHandler mInstance;

	private SoHandler() {
		super(Looper.getMainLooper());
	}

	public static synchronized SoHandler getInstance() {
		if (mInstance == null) {
			mInstance = new SoHandler();
		}
		return mInstance;
	}
}
