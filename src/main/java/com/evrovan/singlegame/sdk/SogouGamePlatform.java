package com.evrovan.singlegame.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.bean.SogouGameConfig;
import com.evrovan.singlegame.sdk.bean.UserInfo;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.listener.OnExitListener;
import com.evrovan.singlegame.sdk.service.QuitService;
import com.evrovan.singlegame.sdk.service.UserService;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Statistics;
import com.evrovan.singlegame.sdk.view.FloatMenu;
import com.evrovan.wan.common.GameVolley;

/**
 * SDK 入口：游戏先调 initWithAppInfo（可再调 setMode），再调 init。
 * The game config exists from the start, because Constants reads it while loading; its gameName
 * (part of the SDK's file paths) is only right after initWithAppInfo.
 */
public class SogouGamePlatform {

	private static SogouGamePlatform mInstance;

	private static Context mContext;

	private final SogouGameConfig mGameConfig = new SogouGameConfig();

	/** Pay channels (and "1": the float menu) that the server's app config hides. */
	private String[] mHideChannels;

	/** The floating menu that show(RECOMMEND_TYPE_FLOATING, ..) put on mFloatMenuContext. */
	private FloatMenu mFloatMenu;

	private Context mFloatMenuContext;

	private SogouGamePlatform() {
	}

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
	public void initWithAppInfo(Context baseContext, String appId, String appKey, String channel) {
		mContext = baseContext.getApplicationContext();
		mGameConfig.gid = Integer.parseInt(appId.trim());
		mGameConfig.appKey = appKey;
		mGameConfig.gameName = GameUtil.getAppName(mContext);
		GameUtil.setSourceId(channel);
	}

	/** Non-zero: develop mode, requests go to the develop servers. */
	public void setMode(int mode) {
		mGameConfig.devMode = mode != 0;
	}

	/**
	 * Readies the request queue and the statistics server, asks the server for the app config,
	 * writes the device log and resumes unfinished downloads.
	 */
	public void init(Context context) {
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
		GameVolley.init(mContext);
		Constants.PV_STATISTICS_SERVER = Constants.SOGOU_PV_SERVER;
		GameUtil.appConfigParser(mContext);
		Statistics.getInstance().statisticsDeviceLog(mContext);
		DownloadManager.getInstance().startWhenOpen();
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
	 * Constants.RECOMMEND_TYPE_FLOATING shows the floating menu on the activity (the one kept for
	 * pause and resume); Constants.RECOMMEND_TYPE_EXIT shows the exit dialog, whose yes finishes
	 * the activity.
	 */
	public void show(int position, final Context context) {
		if (position == Constants.RECOMMEND_TYPE_FLOATING) {
			if (mFloatMenu == null || mFloatMenuContext != context) {
				if (mFloatMenu != null) {
					mFloatMenu.hide();
				}
				boolean fullscreen = (((Activity) context).getWindow().getAttributes().flags
						& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
				mFloatMenu = new FloatMenu(context, fullscreen);
				mFloatMenuContext = context;
			}
			mFloatMenu.show();
		} else if (position == Constants.RECOMMEND_TYPE_EXIT) {
			QuitService.getInstance().quit(new OnExitListener(context) {
				@Override
				public void onCompleted() {
					((Activity) context).finish();
				}
			});
		}
	}

	/** Hides the floating menu while the game is paused. */
	public void pause() {
		if (mFloatMenu != null) {
			mFloatMenu.hide();
		}
	}

	/** Shows the floating menu again. */
	public void resume() {
		if (mFloatMenu != null) {
			mFloatMenu.show();
		}
	}
}
