/*
 * An eagerly created singleton; stop has no effect, whichever restart value is passed.
 */
package com.evrovan.udp.push.statistics;

/**
 * Location statistics of the push service. This SDK starts no location collection, so there is
 * nothing to end when the service stops.
 */
public class LbsManager {

	private static final LbsManager instance = new LbsManager();

	public static LbsManager getInstance() {
		return instance;
	}

	/** Ends location collection; none runs in this SDK. */
	public void stop(boolean restart) {
	}
}
