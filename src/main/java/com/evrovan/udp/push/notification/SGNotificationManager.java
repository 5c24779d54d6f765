/*
 * A singleton that holds the context and the SHOW intent set by init; showNotification does
 * nothing until init has run. It builds a PendingIntent back into this package's
 * SGPushMessageService carrying the message fields, picks an icon, and posts the notification with
 * the package name as tag and an id taken from message_key. Any parse or lookup error is logged,
 * and then no notification is shown.
 */
package com.evrovan.udp.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.udp.push.SGPushMessageService;
import com.evrovan.udp.push.util.LogUtil;

import org.json.JSONObject;

/**
 * Shows a notification.SHOW message: title, text, icon and the ring, vibrate, clearable and
 * display switches of its "data" JSON, as PushServiceReceiver shows them. Its click goes to
 * SGPushMessageService as notification.CLICK, which cancels it by the package tag and the
 * message key.
 */
public class SGNotificationManager {

	private static final SGNotificationManager instance = new SGNotificationManager();

	private Context context;
	private Intent intent;

	public static SGNotificationManager getInstance() {
		return instance;
	}

	public void init(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@SuppressWarnings("deprecation")
	public void showNotification() {
		if (context == null || intent == null) {
			return;
		}
		try {
			// Data that does not parse as JSON throws here; the error is logged and nothing is
			// shown.
			JSONObject data = new JSONObject(intent.getStringExtra("data"));
			String title = data.optString("title");
			String text = data.optString("text");
			// optString returns "" for a missing key, so only an explicit "0" suppresses the
			// notification.
			if ("0".equals(data.optString("display"))) {
				return;
			}
			String messageKey = intent.getStringExtra("message_key");
			// With no key, the id is a random non-negative int; otherwise the key must be an int
			// string, such as "42" giving 42, and a non-numeric key throws and is logged.
			int nid = TextUtils.isEmpty(messageKey) ? (int) (Math.random() * Integer.MAX_VALUE)
					: Integer.parseInt(messageKey);

			Intent click = new Intent("com.evrovan.pushservice.action.notification.CLICK");
			click.setClassName(context.getPackageName(), SGPushMessageService.class.getName());
			click.putExtra("app_id", intent.getStringExtra("app_id"));
			click.putExtra("message_id", intent.getStringExtra("message_id"));
			// The id actually used goes back as message_key, so the click handler can cancel this
			// same notification.
			click.putExtra("message_key", String.valueOf(nid));
			click.putExtra("payload", intent.getStringExtra("payload"));
			click.putExtra("url", data.optString("url"));
			click.putExtra("title", title);
			click.putExtra("text", text);
			// Using nid as the request code keeps each notification's PendingIntent distinct;
			// FLAG_UPDATE_CURRENT refreshes the extras when an id is reused.
			PendingIntent contentIntent = PendingIntent.getService(context, nid, click,
					PendingIntent.FLAG_UPDATE_CURRENT);

			int icon = 0;
			String logo = data.optString("logo");
			if (!TextUtils.isEmpty(logo)) {
				icon = context.getResources().getIdentifier(logo, "drawable", context.getPackageName());
			}
			// getIdentifier returns 0 when no drawable has that name, so the app's default icon is
			// tried next.
			if (icon <= 0) {
				icon = context.getResources().getIdentifier("sg_push_default_big_icon", "drawable",
						context.getPackageName());
			}
			// Lights are always on; sound and vibration are on unless the data says "0", and a
			// missing key leaves them on.
			int defaults = Notification.DEFAULT_LIGHTS;
			if (!"0".equals(data.optString("ring"))) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (!"0".equals(data.optString("vibrate"))) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(icon)
					.setContentTitle(title)
					.setContentText(text)
					.setTicker(title)
					.setWhen(System.currentTimeMillis())
					.setDefaults(defaults)
					.setAutoCancel(true)
					.setContentIntent(contentIntent)
					.build();
			if ("0".equals(data.optString("clearable"))) {
				// Set on the built notification: clear-all will not remove it, while a tap still
				// dismisses it through auto-cancel.
				notification.flags |= Notification.FLAG_NO_CLEAR;
			}
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The tag and the id together identify the notification, so a message with the same
			// key replaces the earlier one.
			manager.notify(context.getPackageName(), nid, notification);
		} catch (Exception e) {
			LogUtil.logNative(context, LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
		}
	}
}
