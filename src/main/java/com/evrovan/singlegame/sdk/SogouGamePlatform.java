/*
 * Keeps the SDK's state for the whole process in one lazily created singleton: the application
 * context, the game config, the hidden pay channels, and the floating menu with the activity it
 * sits on. The setup calls fill the config and start the shared services. loadAd puts the exit ad
 * into the response cache and saves its key, id and image address in shared preferences for
 * AdService. show, pause and resume manage the single floating menu. Push bind and unbind are
 * broadcasts, so they return before the push service acts.
 */
package com.evrovan.singlegame.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.volley.Request;
import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.Constant.Constants.Keys;
import com.evrovan.singlegame.sdk.Constant.PV;
import com.evrovan.singlegame.sdk.bean.Ads;
import com.evrovan.singlegame.sdk.bean.SogouGameConfig;
import com.evrovan.singlegame.sdk.bean.UserInfo;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.listener.OnExitListener;
import com.evrovan.singlegame.sdk.service.AdService;
import com.evrovan.singlegame.sdk.service.QuitService;
import com.evrovan.singlegame.sdk.service.UserService;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.SharePreferenceUtil;
import com.evrovan.singlegame.sdk.util.Statistics;
import com.evrovan.singlegame.sdk.view.FloatMenu;
import com.evrovan.wan.common.GameVolley;
import com.evrovan.wan.common.ImageListener;
import com.evrovan.wan.common.net.CommonJsonTransaction;
import com.evrovan.wan.common.net.HttpCallbcakWrapper;
import com.evrovan.wan.common.net.HttpCallback;

import app.sdk.SdkController;

/**
 * SDK 入口：游戏先调 initWithAppInfo（可再调 setMode），再调 init。
 * The game config exists from the start, because Constants reads it while loading; its gameName
 * (part of the SDK's file paths) is only right after initWithAppInfo.
 */
public class SogouGamePlatform implements SdkController {

	private static SogouGamePlatform mInstance;

	/** 退出广告：回复 {"result":{ad_id,img,action,action_data}}，见 AdService.parseAds */
	private static final String EXIT_AD = "/api/dj/v1/ads/exit";

	/** 取广告失败的原因（ads_error_event，打点 ads_error_N）：回复没取到或没有广告、图片没取到 */
	private static final String AD_ERROR_REPLY = "3";
	private static final String AD_ERROR_IMAGE = "4";

	/**
	 * Always an application context, never an activity, because both setters call
	 * getApplicationContext; it stays null until one of them runs.
	 */
	private static Context mContext;

	/**
	 * final, so callers change this one object in place and any reference handed out earlier stays
	 * current.
	 */
	private final SogouGameConfig mGameConfig = new SogouGameConfig();

	/** Pay channels (and "1": the float menu) that the server's app config hides. */
	private String[] mHideChannels;

	/** The floating menu that show(RECOMMEND_TYPE_FLOATING, ..) put on mFloatMenuContext. */
	private FloatMenu mFloatMenu;

	/**
	 * The context the current mFloatMenu was built for; show compares it by identity to decide
	 * whether to build a new menu.
	 */
	private Context mFloatMenuContext;

	private SogouGamePlatform() {
	}

	/**
	 * synchronized, so two threads calling for the first time at once still create only one
	 * instance.
	 */
	public static synchronized SogouGamePlatform getInstance() {
		if (mInstance == null) {
			mInstance = new SogouGamePlatform();
		}
		return mInstance;
	}

	/** The application context kept by initWithAppInfo (or init). */
	public static Context getContext() {
		return mContext;
	}

	public SogouGameConfig getGameConfig() {
		return mGameConfig;
	}

	/**
	 * appId is the game's number (gid), appKey signs requests, channel is the source id of every
	 * request and statistic.
	 */
	@Override
	public void initWithAppInfo(Context baseContext, String appId, String appKey, String channel) {
		mContext = baseContext.getApplicationContext();
		// The id is trimmed before parsing, so ' 1001 ' is accepted. A non-numeric id throws
		// NumberFormatException after mContext is set but before appKey, gameName and the source
		// id are.
		mGameConfig.gid = Integer.parseInt(appId.trim());
		mGameConfig.appKey = appKey;
		// Uses the application context assigned just above, so that assignment must come first.
		mGameConfig.gameName = GameUtil.getAppName(mContext);
		GameUtil.setSourceId(channel);
	}

	/** Non-zero: develop mode, requests go to the develop servers. */
	@Override
	public void setMode(int mode) {
		mGameConfig.devMode = mode != 0;
	}

	/**
	 * Readies the request queue and the statistics server, asks the server for the app config,
	 * writes the device log and resumes unfinished downloads.
	 */
	@Override
	public void init(Context context) {
		// Fills the context only when initWithAppInfo has not run, so init alone still gets a
		// context but leaves gid and appKey unset.
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
		// The request queue is set up before the app config request and the device log that
		// follow.
		GameVolley.init(mContext);
		Constants.PV_STATISTICS_SERVER = Constants.SOGOU_PV_SERVER;
		GameUtil.appConfigParser(mContext);
		Statistics.getInstance().statisticsDeviceLog(mContext);
		DownloadManager.getInstance().startWhenOpen();
	}

	/** Asks the push service to bind this app; its client id then reaches PushReceiveService. */
	@Override
	public void register(Context context) {
		sendPushMethod(context, "bind");
	}

	/** Asks the push service to unbind this app; it stops when no app is left. */
	@Override
	public void unregister(Context context) {
		sendPushMethod(context, "unbind");
	}

	private static void sendPushMethod(Context context, String method) {
		Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
		intent.putExtra("method", method);
		intent.putExtra("package", context.getPackageName());
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
		// stopped state; the package extra tells the push service which app is meant.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
	}

	public UserInfo getUserInfo(Context context) {
		return UserService.getInstance().getUserInfo(context);
	}

	/** null when nothing is hidden. */
	public String[] getHideChannels() {
		return mHideChannels;
	}

	public void setHideChannels(String[] hideChannels) {
		mHideChannels = hideChannels;
	}

	public void clearHideChannels() {
		mHideChannels = null;
	}

	public int getSid() {
		return mGameConfig.sid;
	}

	public boolean isDevelopMode() {
		return mGameConfig.devMode;
	}

	/**
	 * 取退出广告：回复强制缓存，其缓存 key 存为 ads_index、ad_id 存为 ad_id（AdService.getCurrentAds 由此读回），
	 * 图片载入图片缓存后其地址存为 ads_icon_url。失败时原因存为 ads_error_event，并打点 ads_error_N。
	 */
	@Override
	public void loadAd() {
		final Context context = mContext;
		// A one-element array, because the callback is built before the request exists. process
		// returns the request only afterwards, and the callback reads request[0] when the reply
		// comes.
		final Request<?>[] request = new Request<?>[1];
		CommonJsonTransaction transaction = new CommonJsonTransaction(EXIT_AD, new HttpCallbcakWrapper() {
			@Override
			public HttpCallback getHttpCallback() {
				return new HttpCallback() {
					@Override
					public void onSuccess(int code, String msg, Object data) {
						// The cache key is stored first, because getCurrentAds on the next line
						// finds the cached reply through it.
						SharePreferenceUtil.setStringValue(context, Keys.ADS_INDEX, request[0].getCacheKey());
						final Ads ads = AdService.getInstance().getCurrentAds(context);
						// A reply with no ad or no image address is counted as a reply failure,
						// reason 3, not as an image failure.
						if (ads == null || TextUtils.isEmpty(ads.img)) {
							adError(context, AD_ERROR_REPLY);
							return;
						}
						// The ad id is saved before the image loads, so it is set even when the
						// image then fails.
						SharePreferenceUtil.setStringValue(context, Keys.AD_ID, String.valueOf(ads.adid));
						GameVolley.loadImage(ads.img, new ImageListener() {
							@Override
							public void onSuccess(boolean res) {
								// The address is only saved after the image has loaded, so a
								// stored address always points to a loaded image.
								SharePreferenceUtil.setStringValue(context, Keys.ADS_ICON_URL, ads.img);
							}

							@Override
							public void onError() {
								adError(context, AD_ERROR_IMAGE);
							}
						});
					}

					@Override
					public void onFailure(int code, String msg, Object data) {
						adError(context, AD_ERROR_REPLY);
					}
				};
			}
		}) {
			@Override
			public void prepareRequestOther() {
				// AdService reads the reply back from the cache, whatever its headers say.
				setShouldCache(true);
				forceCache = true;
			}
		};
		// Sends a GET; process hands back the request, which is kept for the callback above.
		request[0] = transaction.process(Request.Method.GET);
	}

	private static void adError(Context context, String reason) {
		SharePreferenceUtil.setStringValue(context, Keys.ADS_ERROR_EVENT, reason);
		// One statistics hit per failure, named MODULE_ADS_ERROR followed by the reason, so reason
		// 4 adds a 4 to that name.
		new PvTranscation(null, context, "ads", PV.MODULE_ADS_ERROR + reason).get();
	}

	/** Forgets the ad (AdService.clean) and empties GameVolley's data and image caches. */
	@Override
	public void clearCache() {
		AdService.getInstance().clean(mContext);
		GameVolley.clearCache();
	}

	/**
	 * Constants.RECOMMEND_TYPE_FLOATING shows the floating menu on the activity (the one kept for
	 * pause and resume); Constants.RECOMMEND_TYPE_EXIT shows the exit dialog, whose yes finishes
	 * the activity.
	 */
	@Override
	public void show(int position, final Context context) {
		if (position == Constants.RECOMMEND_TYPE_FLOATING) {
			// A menu is reused only for the same context. For a different activity the old menu is
			// hidden and a new one is built, so only one of them is shown.
			if (mFloatMenu == null || mFloatMenuContext != context) {
				if (mFloatMenu != null) {
					mFloatMenu.hide();
				}
				// context must be an Activity here, since it is cast. The menu is told whether
				// that activity's window is fullscreen.
				boolean fullscreen = (((Activity) context).getWindow().getAttributes().flags
						& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
				mFloatMenu = new FloatMenu(context, fullscreen);
				mFloatMenuContext = context;
			}
			mFloatMenu.show();
		} else if (position == Constants.RECOMMEND_TYPE_EXIT) {
			// The exit listener finishes the given activity, which also must be an Activity. Any
			// other position value does nothing.
			QuitService.getInstance().quit(new OnExitListener(context) {
				@Override
				public void onCompleted() {
					((Activity) context).finish();
				}
			});
		}
	}

	/** Hides the floating menu while the game is paused. */
	@Override
	public void pause() {
		// Hides the menu but keeps it, so resume can show the same one. Before the first show,
		// pause and resume do nothing.
		if (mFloatMenu != null) {
			mFloatMenu.hide();
		}
	}

	/** Shows the floating menu again. */
	@Override
	public void resume() {
		if (mFloatMenu != null) {
			mFloatMenu.show();
		}
	}
}
