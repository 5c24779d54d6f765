/*
 * Singleton that records a quit event and shows the exit UI through the given OnExitListener,
 * keeping the listener and its context for later lookup. makeLastTime stores the current time in
 * milliseconds under "last_ads_key".
 */
package com.evrovan.singlegame.sdk.service;

import android.content.Context;

import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.listener.OnExitListener;
import com.evrovan.singlegame.sdk.util.SharePreferenceUtil;

public class QuitService {
	/**
	 * Milliseconds in one day: 1000*60*60*24 = 86,400,000, which fits in int, so the int product
	 * does not overflow before widening to long.
	 */
	public static final long ONEDAY = 1000 * 60 * 60 * 24;
	private OnExitListener mListener;
	private Context mContext;

	public static QuitService getInstance() {
		return QuitServiceHolder.init;
	}

	public OnExitListener getListener() {
		return mListener;
	}

	private static class QuitServiceHolder {
		static private QuitService init = new QuitService();
	}

	private QuitService() {
	}

	public void quit(OnExitListener listener) {
		this.mListener = listener;
		this.mContext = listener.getContext();
		new PvTranscation(null, mContext, "quit", "quit_q").get();
		if (listener != null) {
			listener.show();
		}
	}

	public void makeLastTime(Context context) {
		SharePreferenceUtil.setLongValue(context, "last_ads_key", System.currentTimeMillis());
	}

}
