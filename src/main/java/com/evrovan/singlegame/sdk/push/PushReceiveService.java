/*
 * Background service that handles push-service intents by their action: message delivery,
 * client-id binding and notification clicks. A delivered message is first reported to PushManager
 * by app id and message id. Its JSON payload is then parsed into a NotificationBean and shown
 * through GameUtil once GameVolley is initialised. A bind intent registers the client id with the
 * server while the upload flag is unset, and saves the id locally when it differs from the stored
 * one. The service returns no binder.
 */
package com.evrovan.singlegame.sdk.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.evrovan.singlegame.sdk.bean.NotificationBean;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Logger;
import com.evrovan.singlegame.sdk.util.SharePreferenceUtil;
import com.evrovan.udp.push.PushManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.wan.common.GameVolley;

public class PushReceiveService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action.equals("com.evrovan.pushservice.action.message.RECEIVE")) {

				LogUtil.logNative(
						this,
						String.format("pushTest-service-message-receive"));
				dealWithMessage(intent);

			} else if (action.equals("com.evrovan.pushservice.action.bind.RECEIVE")) {

				LogUtil.logNative(this,
						String.format("pushTest-service-bind-receive"));

				String clientid = intent.getStringExtra("clientid");
				String localId = SharePreferenceUtil.getPushClientId(this);

				// A null or empty client id is ignored, leaving the stored id and the upload flag
				// as they were.
				if (!TextUtils.isEmpty(clientid)) {

					// Registration depends only on the uploaded flag, not on whether the id
					// changed.
					if (!SharePreferenceUtil.isPushClientIdUploaded(this)) {
						GameUtil.registerPushId(this, clientid);
					}

					// The id is written only when it differs, e.g. a saved null and a received
					// non-empty id stores the new value.
					if (!TextUtils.equals(clientid, localId)) {
						SharePreferenceUtil.setPushClientId(this,
								clientid);
					}

				}
			} else if (action.equals("com.evrovan.pushservice.action.message.CLICK")) {

				LogUtil.logNative(this,
						String.format("pushTest-service-message-click"));

				Log.i("click url", "" + intent.getStringExtra("url"));
				Log.i("click title", "" + intent.getStringExtra("title"));
			}
		} else {
			LogUtil.log4Console("pushlog", "pushmap intent == null");
		}
		// START_STICKY lets the system restart the service after it is killed, and that restart
		// can deliver a null intent, which the branch above handles.
		return START_STICKY;
	}

	private void dealWithMessage(Intent intent) {

		Logger.d("PUSH", "push message got");

		// The report happens before the payload is checked, so messages with an empty payload are
		// reported too.
		PushManager.clickPayload(this, intent.getStringExtra("app_id"),
				intent.getStringExtra("message_id"));

		String mMsgText = intent.getStringExtra("payload");
		// An empty payload skips parsing, and a null bean from Gson skips the notification.
		if (!TextUtils.isEmpty(mMsgText)) {
			Gson gson = new Gson();
			NotificationBean notificationBean = gson.fromJson(mMsgText,
					NotificationBean.class);
			if (notificationBean != null) {
				// init GameVolley
				GameVolley.init(this);
				GameUtil.triggerPushNotification(this, notificationBean);
			}
		}

	}

}
