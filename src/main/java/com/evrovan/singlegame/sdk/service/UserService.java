/*
 * Singleton for device-based login. It loads the locally stored device info, asks the server for
 * it when the device id or uid is missing, and records the login through GameUtil, reporting to
 * the InitCallbackListener. isLogin and getUserInfo check mUserInfo first and fall back to
 * restoreLoginState. getfeedbackMsg reads a feedback text from the tips map.
 */
package com.evrovan.singlegame.sdk.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.bean.SingleGameDeviceInfo;
import com.evrovan.singlegame.sdk.bean.UserInfo;
import com.evrovan.singlegame.sdk.listener.GetDeviceInfoCallback;
import com.evrovan.singlegame.sdk.listener.InitCallbackListener;
import com.evrovan.singlegame.sdk.util.GameUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
	private static final String TAG = UserService.class.getSimpleName();

	private UserInfo mUserInfo;

	public static UserService getInstance() {
		return UserServiceHolder.init;
	}

	private static class UserServiceHolder {
		static private UserService init = new UserService();
	}

	private UserService() {
	}

	public void login(final Context ctx,final InitCallbackListener listener) {
		deviceLogin(ctx,listener);

	}

	public boolean isLogin(Context context) {
		// True when mUserInfo is set or restoreLoginState yields non-null; since restoreLoginState
		// returns null, the result depends on mUserInfo alone.
		return (mUserInfo != null || restoreLoginState(context) != null) ? true : false;
	}

	public UserInfo getUserInfo(Context context) {
		return mUserInfo != null ? mUserInfo : restoreLoginState(context);
	}

	public UserInfo restoreLoginState(Context context) {
		return null;
	}

	public void deviceLogin(final Context ctx,final InitCallbackListener listener) {
		GetDeviceInfoCallback deviceInfoCallback = new GetDeviceInfoCallback() {

			@Override
			public void onDeviceInfoGet(SingleGameDeviceInfo deviceInfo) {
				GameUtil.recordLogin(ctx, deviceInfo.getUid(),listener);
			}

			@Override
			public void onFail(int initcode, String reason) {
				// Without a network the failure is passed on as initSuccess, so initialisation
				// goes ahead offline; with a network, a toast is shown and initFail receives the
				// code and reason.
				if(!GameUtil.isNetworkAvailable(ctx)){
					listener.initSuccess();
				}else{
					Toast.makeText(ctx, "login failure", Toast.LENGTH_SHORT).show();
					listener.initFail(initcode,reason);
				}
				
			}

		};

		SingleGameDeviceInfo singleGameDeviceInfo = GameUtil.getSingleGameDeviceInfo(ctx);

		// Three paths: no device id fills it from GameUtil.getDeviceId and asks the server; a
		// device id but no uid asks the server; both present records the login straight away with
		// the stored uid.
		if (TextUtils.isEmpty(singleGameDeviceInfo.getDeviceid())) {
			singleGameDeviceInfo.setDeviceId(GameUtil.getDeviceId(ctx));
			GameUtil.getSingleGameDeviceInfoFromServer(ctx, singleGameDeviceInfo, deviceInfoCallback);
		} else {
			if (TextUtils.isEmpty(singleGameDeviceInfo.getUid())) {
				GameUtil.getSingleGameDeviceInfoFromServer(ctx, singleGameDeviceInfo, deviceInfoCallback);
			} else {
				GameUtil.recordLogin(ctx, singleGameDeviceInfo.getUid(),listener);
			}

		}

	}

	/**
	 * Returns the "text" field of the JSON stored under "feedback_msg". When the entry is missing,
	 * does not parse, or has no text, it calls appConfigParser and returns null, so callers must
	 * handle null.
	 */
	public String getfeedbackMsg(Context context) {
		String feedbackMsg = Constants.tipsMap.get("feedback_msg");
		if (feedbackMsg != null) {
			try {
				JSONObject jf = new JSONObject(feedbackMsg);
				if (!jf.isNull("text")) {
					return jf.getString("text");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		GameUtil.appConfigParser(context);
		return null;
	}

}
