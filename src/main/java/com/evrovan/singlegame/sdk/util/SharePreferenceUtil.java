/*
 * Reads and writes the SDK's values in one private preferences file, through generic string and
 * long setters and through named flags for the lottery and the push client id. Every write uses
 * commit(), which blocks the calling thread until the file is written, so a value set here is
 * readable at once by any later call.
 */
package com.evrovan.singlegame.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own values, kept in the same preferences file as LocalVariable.
 */
public class SharePreferenceUtil {

	private static final String PREFERENCES_NAME = "sogou.singlegame.sdk";

	private static final String KEY_LOTTERY_CLICKED = "lottery_clicked";

	private static final String KEY_PUSH_CLIENT_ID = "push_client_id";

	private static final String KEY_PUSH_CLIENT_ID_UPLOADED = "push_client_id_uploaded";

	private static SharedPreferences getPreferences(Context context) {
		// Fetched on every call; the framework keeps one instance per file name, so all methods
		// see the same data.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** A key never set reads as null. */
	public static String getStringValue(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static void setStringValue(Context context, String key, String value) {
		// putString with null removes the key, so setting null makes getStringValue return null
		// again.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setLongValue(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static boolean isLotteryClicked(Context context) {
		// False until setLotteryClicked is first called.
		return getPreferences(context).getBoolean(KEY_LOTTERY_CLICKED, false);
	}

	public static void setLotteryClicked(Context context, boolean clicked) {
		getPreferences(context).edit().putBoolean(KEY_LOTTERY_CLICKED, clicked).commit();
	}

	/** The push client id last bound, or null. */
	public static String getPushClientId(Context context) {
		return getStringValue(context, KEY_PUSH_CLIENT_ID);
	}

	public static void setPushClientId(Context context, String clientId) {
		setStringValue(context, KEY_PUSH_CLIENT_ID, clientId);
	}

	/** Whether the server has accepted the push client id (GameUtil.registerPushId). */
	public static boolean isPushClientIdUploaded(Context context) {
		return getPreferences(context).getBoolean(KEY_PUSH_CLIENT_ID_UPLOADED, false);
	}

	public static void setPushClientIdUploaded(Context context, boolean uploaded) {
		getPreferences(context).edit().putBoolean(KEY_PUSH_CLIENT_ID_UPLOADED, uploaded).commit();
	}
}
