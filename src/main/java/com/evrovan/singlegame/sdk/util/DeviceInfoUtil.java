/*
 * Reads display size and build properties for device reports; every call reads the current values
 * and nothing is cached.
 */
package com.evrovan.singlegame.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceInfoUtil {

	/**
	 * Screen size in pixels as "width*height", e.g. "1080*1920".
	 */
	public static String getDeviceDisplayMetrics(Context context) {
		// Values follow the current configuration, so width and height swap when the screen
		// rotates.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** The device model, e.g. "Nexus 5". */
	public static String getProductType() {
		return Build.MODEL;
	}

	/** The Android release, e.g. "6.0". */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
