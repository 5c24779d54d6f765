/*
 * Stores and reads single values in the private shared-preferences file sogou.singlegame.sdk,
 * using the context held in mContext. Every call reopens the file by name. Every save commits
 * synchronously before it returns, so the next read in the same process sees the written value.
 */
package com.evrovan.singlegame.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evrovan.singlegame.sdk.SogouGamePlatform;

public class BaseLocalVariable {
	/**
	 * The initializer runs before the constructor body, so SogouGamePlatform.getContext() is
	 * called first and then replaced by the constructor argument.
	 */
	public Context mContext = SogouGamePlatform.getContext();
	private final String PREFERENCES_NAME = "sogou.singlegame.sdk";

	public BaseLocalVariable(Context context) {
		mContext = context;
	}

	public void saveStrSP(String SPKey, String SPValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(SPKey, SPValue);
		editor.commit();
	}

	public String getStrSP(String SPKey) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as ""; reading a key that was saved with another type throws
		// ClassCastException.
		return sp.getString(SPKey, "");
	}

	public void saveBoolSP(String SPKey, Boolean SPValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(SPKey, SPValue);
		editor.commit();
	}

	public Boolean getBoolSP(String SPKey) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as false; the overload below lets the caller choose the default
		// instead.
		return sp.getBoolean(SPKey, false);
	}

	public Boolean getBoolSP(String SPKey, boolean defValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(SPKey, defValue);
	}

	public void saveIntSP(String SPKey, int SPValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(SPKey, SPValue);
		editor.commit();
	}

	public int getIntSP(String SPKey) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as 0, the same as a stored 0; getLongSP behaves the same way.
		return sp.getInt(SPKey, 0);
	}

	public void saveLongSP(String SPKey, long SPValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(SPKey, SPValue);
		editor.commit();
	}

	public long getLongSP(String SPKey) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		return sp.getLong(SPKey, 0);
	}

}
