/*
 * A single process-wide instance holds the application context and the map of bound apps, and each
 * getInstantce call refreshes the context. ConnectionManager calls back into it: onConnected after
 * a welcome and onMessage for each server msg, while doOnStart handles the intents given to the
 * service. Every outbound delivery to an app ends in startMessageService, which names
 * SGPushMessageService inside the target package explicitly. appMap is guarded by synchronizing on
 * itself, because onMessage runs on the connection's receiver thread while bind and unbind arrive
 * through service starts.
 */
package com.evrovan.udp.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PushSDKUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The work of PushService: whether this package runs the shared push service, the apps bound to
 * it (app id to package), and what passes between them and the push server.
 */
public class PushSDK {

	private static PushSDK instance;

	private Context context;
	private final HashMap<String, String> appMap = new HashMap<String, String>();

	public static synchronized PushSDK getInstantce(Context context) {
		if (instance == null) {
			instance = new PushSDK();
		}
		// Always stores the application context, so the singleton never keeps an Activity or
		// Service alive.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** The bound apps, app id to package. */
	public HashMap<String, String> getAppMap() {
		return appMap;
	}

	/**
	 * false when this package is not to run the push service: its push set-up is incomplete, or
	 * push is off or another package's service ranks higher. Else connects to the push server.
	 */
	public boolean init() {
		if (!PushSDKUtil.checkAppConfig(context) || PushSDKUtil.shouldStopSelf(context)) {
			return false;
		}
		// connect runs synchronously on this thread; on failure it schedules its own retry, so
		// init returns true either way.
		ConnectionManager.getInstantce(context).connect();
		return true;
	}

	/**
	 * Acts on an intent the service was started with: a METHOD intent binds or unbinds the
	 * "package" extra's app, a CLICK_ACK tells the server of a click. false when the last app
	 * has unbound.
	 */
	public boolean doOnStart(Intent intent) {
		// A null intent is treated as "keep running".
		if (intent == null) {
			return true;
		}
		String action = intent.getAction();
		if ("com.evrovan.pushservice.action.METHOD".equals(action)) {
			String method = intent.getStringExtra("method");
			String packageName = intent.getStringExtra("package");
			// An intent without a package is ignored, and the service stays up.
			if (TextUtils.isEmpty(packageName)) {
				return true;
			}
			synchronized (appMap) {
				if ("bind".equals(method)) {
					// The key is the meta-data app id; every package without that meta-data maps
					// to "0", so a later bind of such a package replaces an earlier one under the
					// same key.
					appMap.put(getAppId(packageName), packageName);
					String clientId = ConnectionManager.getInstantce(context).getClientId();
					// Without a connection the answer goes when it comes up (onConnected).
					if (clientId != null) {
						sendBind(packageName, clientId);
					}
				} else if ("unbind".equals(method)) {
					// Removing through the values() view writes through to the map and drops every
					// entry for the package; false is returned only when no app remains.
					appMap.values().removeAll(Collections.singleton(packageName));
					return !appMap.isEmpty();
				}
			}
		} else if ("com.evrovan.pushservice.action.notification.CLICK_ACK".equals(action)
				|| "com.evrovan.pushservice.action.payload.CLICK_ACK".equals(action)) {
			Map<String, String> click = new HashMap<String, String>();
			click.put("op", "click");
			// The type comes from the action string: payload.CLICK_ACK contains no "notification",
			// so it becomes "payload".
			click.put("type", action.contains("notification") ? "notification" : "payload");
			click.put("app_id", intent.getStringExtra("app_id"));
			click.put("message_id", intent.getStringExtra("message_id"));
			// send returns false when there is no connection; the click is then not queued for
			// later.
			ConnectionManager.getInstantce(context).send(click);
		}
		return true;
	}

	/** The connection is up: every bound app gets the client id. */
	public void onConnected(String clientId) {
		ArrayList<String> packages;
		synchronized (appMap) {
			// The HashSet collapses a package bound under several app ids into one bind; the copy
			// is made under the lock so that the service starts run outside it.
			packages = new ArrayList<String>(new HashSet<String>(appMap.values()));
		}
		for (String packageName : packages) {
			sendBind(packageName, clientId);
		}
	}

	/**
	 * A message from the server goes to its app's SGPushMessageService: a notification (with
	 * "data") as notification.SHOW, else the payload as message.RECEIVE.
	 */
	public void onMessage(Map<String, String> fields) {
		String appId = fields.get("app_id");
		String packageName;
		synchronized (appMap) {
			packageName = appMap.get(appId);
		}
		// A fallback for apps that have not bound since this service started.
		if (packageName == null) {
			packageName = PushSDKUtil.findPackageByAppid(appId, context);
		}
		if (packageName == null) {
			LogUtil.logNative(context, LogUtil.getLogMsg(1, "no app for app id " + appId));
			return;
		}
		Intent intent;
		// The presence of the key decides the action, even when its value is empty.
		if (fields.containsKey("data")) {
			intent = new Intent("com.evrovan.pushservice.action.notification.SHOW");
			intent.putExtra("data", fields.get("data"));
		} else {
			intent = new Intent("com.evrovan.pushservice.action.message.RECEIVE");
			intent.putExtra("send_times", fields.get("send_times"));
		}
		intent.putExtra("payload", fields.get("payload"));
		intent.putExtra("app_id", appId);
		intent.putExtra("message_id", fields.get("message_id"));
		startMessageService(packageName, intent);
	}

	private void sendBind(String packageName, String clientId) {
		Intent intent = new Intent("com.evrovan.pushservice.action.bind.RECEIVE");
		intent.putExtra("clientid", clientId);
		startMessageService(packageName, intent);
	}

	private void startMessageService(String packageName, Intent intent) {
		// The component is explicit: this SDK's class name inside the target package, so each
		// receiving app must contain SGPushMessageService.
		intent.setClassName(packageName, SGPushMessageService.class.getName());
		context.startService(intent);
	}

	/** The app id in a package's meta-data "appid", as PushSDKUtil.findPackageByAppid reads it. */
	private String getAppId(String packageName) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				// An integer app id such as 1234 becomes "1234"; a value not stored as an integer
				// reads as the default 0.
				return metaData.getInt("appid", 0) + "";
			}
		} catch (Exception e) {
			LogUtil.logNative(context, LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
		}
		return "0";
	}
}
