/*
 * Receives push-service broadcasts, logs connect and disconnect states, and re-broadcasts every
 * received action inside this app under the "com.evrovan.test.action.message.RECEIVE" action,
 * carrying the original action as the "type" extra.
 */
package com.evrovan.singlegame.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.singlegame.sdk.util.Logger;

/**
 * 消息接收
 * 
 */
public class MessageReceiver extends BroadcastReceiver {
	private static final String TAG = "MessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getAction();
		if (type.equals("com.evrovan.pushservice.action.pushstate.conn")) {
			Logger.d(TAG, "demo-receive-state-conn");
		} else if (type.equals("com.evrovan.pushservice.action.pushstate.unconn")) {
			Logger.d(TAG, "demo-receive-state-unconn");
		}

		Intent handlerIntent = newIntent(intent);
		// Setting the package limits delivery of the forwarded broadcast to receivers in this
		// application's own package.
		handlerIntent.setPackage(context.getApplicationContext()
				.getPackageName());
		handlerIntent.putExtra("type", type);
		context.sendBroadcast(handlerIntent);
	}

	/**
	 * 收到广播后，再发一个广播，只发给本应用
	 */
	private Intent newIntent(Intent intent) {
		Intent i = new Intent("com.evrovan.test.action.message.RECEIVE");
		i.putExtra("type", intent.getAction());
		return i;
	}
}
