/*
 * Static entry point that sends a broadcast limited to the caller's own package, carrying the app
 * id and the message id.
 */
package com.evrovan.udp.push;

import android.content.Context;
import android.content.Intent;

/**
 * Calls an app makes on the push service.
 */
public class PushManager {

	/**
	 * Reports that the app has taken a payload message: PushServiceReceiver answers the
	 * payload.CLICK broadcast with the ack to the push service.
	 */
	public static void clickPayload(Context context, String appId, String messageId) {
		Intent intent = new Intent("com.evrovan.pushservice.action.payload.CLICK");
		// Restricts delivery to receivers in this app's package; other apps do not get the
		// broadcast.
		intent.setPackage(context.getPackageName());
		intent.putExtra("app_id", appId);
		intent.putExtra("message_id", messageId);
		context.sendBroadcast(intent);
	}
}
