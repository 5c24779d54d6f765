/*
 * An eagerly created singleton that caches the launcher package when init runs; before init the
 * getter returns the initial empty string.
 */
package com.evrovan.udp.push.common;

import android.content.Context;

import com.evrovan.udp.push.util.Utils;

/**
 * What the push service learns about the device once, when it starts.
 */
public class CommonInfo {

	private static final CommonInfo instance = new CommonInfo();

	private String launcherPackageName = "";

	public static CommonInfo getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Read once; a later change of the default home app is not picked up until init is called
		// again.
		launcherPackageName = Utils.getLauncherPackageName(context);
	}

	/** The home app's package, or "" when there is none by default. */
	public String getLauncherPackageName() {
		return launcherPackageName;
	}
}
