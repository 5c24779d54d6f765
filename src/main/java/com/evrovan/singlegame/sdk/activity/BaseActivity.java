/*
 * Base class for the SDK's screens. Resource lookups by name go through GameUtil, so layouts and
 * ids are found at runtime instead of through R constants. Each screen reports its resume and
 * pause to Statistics after the framework's own lifecycle call.
 */
package com.evrovan.singlegame.sdk.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Statistics;

/**
 * SDK 界面的基类：按名称查找资源（GameUtil 实现），返回按钮关闭界面，onResume/onPause 写统计日志
 */
public class BaseActivity extends FragmentActivity {

	/** A screen's back button; give it backImgOnClickListener. */
	protected View backButton;

	/**
	 * Finishes only this screen, so the activity below it, such as the game, stays.
	 */
	protected View.OnClickListener backImgOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public static int getResIdByName(Context context, String name) {
		return GameUtil.getResIdByName(context, name);
	}

	public static int getResIdByName(Context context, String type, String name) {
		return GameUtil.getResIdByName(context, type, name);
	}

	public static int getLayoutIdByName(Context context, String name) {
		return GameUtil.getLayoutIdByName(context, name);
	}

	public static int getStringIdByName(Context context, String name) {
		return GameUtil.getStringIdByName(context, name);
	}

	public static int getStyleIdByName(Context context, String name) {
		return GameUtil.getStyleIdByName(context, name);
	}

	public static int getDrawbleIdByName(Context context, String name) {
		return GameUtil.getDrawbleIdByName(context, name);
	}

	public static int getColorIdByName(Context context, String name) {
		return GameUtil.getColorIdByName(context, name);
	}

	/** The SDK's (application) context is in landscape. */
	public static boolean isLandscape() {
		// Reads the platform's static application context instead of this activity, so it gives an
		// answer only after initWithAppInfo or init has stored that context.
		return GameUtil.isLandScape(SogouGamePlatform.getContext());
	}

	public void setContentViewByName(String layoutName) {
		// The layout is looked up by name at runtime, so layoutName must match a layout resource
		// in the app.
		setContentView(getLayoutIdByName(this, layoutName));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged after super.onResume, so the activity is already resumed when the statistic is
		// written; onPause below also logs after super.
		Statistics.getInstance().statisticsActivityResumeLog(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistics.getInstance().statisticsActivityPauseLog(this);
	}
}
