/*
 * A lazily created singleton; getInstance ignores its context, and onStop has no effect whatever
 * restart value is passed.
 */
package com.evrovan.udp.push.statistics;

import android.content.Context;

/**
 * Activity statistics of the push service. This SDK reports none, so there is nothing to end
 * when the service stops.
 */
public class ActiveManager {

	private static ActiveManager instance;

	public static synchronized ActiveManager getInstance(Context context) {
		if (instance == null) {
			instance = new ActiveManager();
		}
		return instance;
	}

	/** Ends activity reporting; none runs in this SDK. */
	public void onStop(boolean restart) {
	}
}
