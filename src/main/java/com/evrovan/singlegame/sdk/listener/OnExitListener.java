/*
 * Base for the game's exit handling: subclasses put the code that ends the game in onCompleted.
 * The constructor accepts only an Activity and builds a full-screen and a half-screen exit dialog.
 * The exit action of each dialog clears the platform's hidden channels and then calls onCompleted.
 * show sends a PvTranscation tagged quit and quit_show_ads, then opens one of the two dialogs
 * depending on the hidden channel list.
 */
package com.evrovan.singlegame.sdk.listener;

import android.app.Activity;
import android.content.Context;

import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.dialog.ExitDialog;
import com.evrovan.singlegame.sdk.dialog.ExitDialogSimple;
import com.evrovan.singlegame.sdk.http.PvTranscation;

/**
 * 退出游戏监听器
 */
public abstract class OnExitListener {

	/*当前上下文*/
	private Context mContext;
	
	/*全屏退出对话框*/
	private ExitDialog mExitDialog;
	
	
	/*半屏退出对话框*/
	private ExitDialogSimple mExitDialogSimple;

	/**
	 * 构造方法
	 * 
	 * @param context 目前只支持Activity类型context
	 */
	public OnExitListener(Context context) {

		mContext = context;
		// A null or non-Activity context throws IllegalArgumentException before any dialog is
		// created.
		if (mContext == null || !(context instanceof Activity)) {
			throw new IllegalArgumentException(
					"context is null & context is not activity type!");
		}

		// 初始化对话框
		mExitDialog = new ExitDialog(mContext){
			@Override
			public void exit() {
				// 清除rsp的隐藏渠道
				SogouGamePlatform.getInstance().clearHideChannels();
				
				// onCompleted runs only after the hidden channels are cleared; the half-screen
				// dialog below keeps the same order.
				OnExitListener.this.onCompleted();
			}
		};

		mExitDialogSimple = new ExitDialogSimple(mContext){
			@Override
			public void exit() {
				// 清除rsp的隐藏渠道
				SogouGamePlatform.getInstance().clearHideChannels();
				
				OnExitListener.this.onCompleted();
			}
		};

	}

	/**
	 * 取得游戏上下文
	 * @return 当前游戏上下文
	 */
	public Context getContext() {
		return mContext;
	}

	
	/**
	 * 显示退出框
	 */
	public void show() {

		new PvTranscation(null, mContext, "quit", "quit_show_ads").get();

		// 判断退出框样式渠道是否包含在隐藏渠道中
		boolean allowShow = true;
		String[] hides = SogouGamePlatform.getInstance().getHideChannels();
		if (hides != null
				&& hides.length > 0) {

			for (String hide : hides) {
				// Any hidden entry equal to "2" switches to the half-screen dialog, while a null
				// or empty list keeps the full-screen one. Each entry must be non-null, since
				// equals is called on it.
				if (hide.equals("2")) {
					allowShow = false;
					break;
				}
			}
		}

		if (allowShow) {

			// The isShowing check keeps a repeated show call from reopening a dialog already on
			// screen.
			if (mExitDialog != null
					&& !mExitDialog.isShowing()) {

				mExitDialog.show();
			}

		}else{
			// 隐藏渠道包含退出框样式时改用半屏退出框
			if (mExitDialogSimple != null
					&& !mExitDialogSimple.isShowing()) {

				mExitDialogSimple.show();
			}
			
		}
	}

	/**
	 * 监听器，在需要退出游戏的地方写上要退出时的代码
	 */
	public abstract void onCompleted();

}
