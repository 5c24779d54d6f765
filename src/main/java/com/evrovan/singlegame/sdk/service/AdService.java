/*
 * Singleton that reads the current ad from shared preferences and the GameVolley caches, parses ad
 * JSON, and opens the ad target in a browser while sending PvTranscation events. The preference
 * "ads_index" holds the cache key of the ad JSON and "ads_icon_url" the cache key of its icon;
 * clean blanks both, plus "ad_id". isShowDefaultAds decides whether the fallback built by
 * getDefaultAds is needed. action reports the click and then launches the browser according to the
 * ad's action code.
 */
package com.evrovan.singlegame.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evrovan.singlegame.sdk.bean.Ads;
import com.evrovan.singlegame.sdk.bean.AdsActionData;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.util.Logger;
import com.evrovan.singlegame.sdk.util.SharePreferenceUtil;
import com.evrovan.singlegame.sdk.util.SoHandler;
import com.evrovan.wan.common.GameVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdService {
	/**
	 * Used by onCompleted to run listener callbacks through SoHandler.
	 */
	private SoHandler mHandler = SoHandler.getInstance();
	private static final String TAG = "AdService";
	/**
	 * Action codes compared with Ads.action in action(): 1 and -100 both open downloadUrl, and 2
	 * opens url.
	 */
	public static final int BROWSER_DOWNLOAD = 1;

	public static final int BROWSER_URL = 2;
	public static final int LOCAL_BROWSER_DOWNLOAD = -100;

	private AdService() {
	}

	/**
	 * Builds a fallback ad from no stored data: action LOCAL_BROWSER_DOWNLOAD and only downloadUrl
	 * set, so action() opens that page. The context parameter is not read.
	 */
	public Ads getDefaultAds(Context context) {
		Ads ads = new Ads();
		ads.action = LOCAL_BROWSER_DOWNLOAD;
		AdsActionData ad = new AdsActionData();
		ad.downloadUrl = "http://games.example/";
		ads.actionData = ad;
		return ads;
	}

	public interface AdsListener {
		void onCompleted();
	}

	public static AdService getInstance() {
		return AdServiceHolder.init;
	}

	public Ads getCurrentAds(Context context) {
		// A missing or empty key returns null without touching the cache.
		String adsData = SharePreferenceUtil.getStringValue(context, "ads_index");
		if (adsData != null && !"".equals(adsData)) {
			try {
				// The stored key looks up the cached JSON bytes; a cache miss returns null, and
				// any decoding or parse failure is caught and also yields null.
				byte[] data = GameVolley.getDataCache(adsData);
				if (data != null) {
					String jsonString = new String(data, "UTF-8");
					return parseAds(context, new JSONObject(jsonString));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void clean(Context context) {
		Logger.d(TAG, "Clean");
		SharePreferenceUtil.setStringValue(context, "ads_icon_url", "");
		SharePreferenceUtil.setStringValue(context, "ads_index", "");
		SharePreferenceUtil.setStringValue(context, "ad_id", "");
	}

	/**
	 * Sends an "ads_show" event on every call, then returns true when either the cached ad or its
	 * icon is missing, e.g. an ad that is present but whose icon is gone from the cache gives
	 * true.
	 */
	public boolean isShowDefaultAds(Context context) {
		new PvTranscation(null, context, "ads", "ads_show").get();
		boolean use = false;
		Ads ads = getCurrentAds(context);
		Bitmap bm = getCurrentAdsIcon(context);
		if (bm == null || ads == null) {
			use = true;
			String event = SharePreferenceUtil.getStringValue(context, "ads_error_event");
			Logger.d(TAG, "Event" + event);
			// The stored error event is appended to the event name; if getStringValue returns
			// null, concatenation yields the text "null".
			new PvTranscation(null, context, "ads", "ads_select_default_" + event).get();
		}
		return use;
	}

	public Bitmap getCurrentAdsIcon(Context context) {
		Bitmap map = null;
		String url = SharePreferenceUtil.getStringValue(context, "ads_icon_url");
		if (url != null && !"".equals(url)) {
			map = GameVolley.getImageCache(url);

		}
		return map;
	}

	/**
	 * A null url reports "ads_error_2". Launching needs an Activity context: a non-Activity
	 * context makes the cast throw, which is caught and reported as "ads_error_1", the same as a
	 * failed start.
	 */
	private void callBrowser(final Context context, String url) {
		if (url != null) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				Activity activity=(Activity)context;
				activity.startActivity(intent);
			} catch (Exception e) {
				new PvTranscation(null, context, "ads", "ads_error_1").get();
			}
		} else {
			new PvTranscation(null, context, "ads", "ads_error_2").get();
		}
	}

	/**
	 * Returns null when content is null or has no non-null "result". Otherwise each field is
	 * copied only when present and not JSON null, so absent keys keep the Ads defaults; getLong
	 * and getInt can still throw JSONException on values that do not convert.
	 */
	public Ads parseAds(final Context context, JSONObject content) throws JSONException {
		Ads ads = null;
		if (content != null && !content.isNull("result")) {
			JSONObject resultObj = content.getJSONObject("result");
			ads = new Ads();
			if (!resultObj.isNull("ad_id")) {
				ads.adid = resultObj.getLong("ad_id");
			}
			if (!resultObj.isNull("img")) {
				ads.img = resultObj.getString("img");
			}
			if (!resultObj.isNull("action")) {
				ads.action = resultObj.getInt("action");
			}
			if (!resultObj.isNull("action_data")) {
				JSONObject jsActionData = resultObj.getJSONObject("action_data");
				AdsActionData ad = new AdsActionData();
				if (!jsActionData.isNull("gid")) {
					ad.gid = jsActionData.getInt("gid");
				}
				if (!jsActionData.isNull("appid")) {
					ad.appid = jsActionData.getString("appid");
				}
				if (!jsActionData.isNull("packageName")) {
					ad.packageName = jsActionData.getString("packageName");
				}
				if (!jsActionData.isNull("downloadUrl")) {
					ad.downloadUrl = jsActionData.getString("downloadUrl");
				}
				if (!jsActionData.isNull("url")) {
					ad.url = jsActionData.getString("url");
				}
				if (!jsActionData.isNull("apkSource")) {
					ad.apkSource = jsActionData.getString("apkSource");
				}
				ads.actionData = ad;
			}
		}
		return ads;

	}

	/**
	 * Reporting comes first: with action data, its non-null fields are posted as params of an
	 * "ads_click" event; without it, a plain GET event is sent.
	 */
	public void action(Context context, Ads ads) {
		if (ads.actionData != null) {
			Map<String, String> params = new HashMap<String, String>();
			String apkSource = ads.actionData.apkSource;
			if (apkSource != null)
				params.put("apkSource", apkSource);
			String appid = ads.actionData.appid;
			if (appid != null)
				params.put("appid", appid);
			String downloadUrl = ads.actionData.downloadUrl;
			if (downloadUrl != null)
				params.put("downloadUrl", downloadUrl);
			String packageName = ads.actionData.packageName;
			if (packageName != null)
				params.put("packageName", packageName);
			String url = ads.actionData.url;
			if (url != null)
				params.put("url", url);
			new PvTranscation(context, "ads", "ads_click", null, params).post();
		} else {
			new PvTranscation(null, context, "ads", "ads_click").get();
		}
		// The browser opens only when action data exists, and unknown action codes open nothing;
		// e.g. action 2 with a null url leads callBrowser to report "ads_error_2".
		int ac = ads.action;
		AdsActionData actionData = ads.actionData;
		if (actionData != null) {
			if (BROWSER_DOWNLOAD == ac) {
				callBrowser(context, actionData.downloadUrl);
			} else if (BROWSER_URL == ac) {
				callBrowser(context, actionData.url);
			} else if (LOCAL_BROWSER_DOWNLOAD == ac) {
				callBrowser(context, actionData.downloadUrl);
			}
		}

	}

	/**
	 * Posting through SoHandler runs the listener on that handler's thread, not on the caller's; a
	 * null listener is skipped inside the runnable.
	 */
	private void onCompleted(final AdsListener listener) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onCompleted();
				}
			}
		});

	}

	/**
	 * Lazy holder: the singleton is built when getInstance first touches this class, and JVM class
	 * initialisation ensures it is built once.
	 */
	private static class AdServiceHolder {
		static private AdService init = new AdService();
	}
}
