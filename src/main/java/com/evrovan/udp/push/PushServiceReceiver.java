/*
 * Receives push broadcasts and routes each one by its action. Method calls are forwarded into
 * PushService, and click events become acknowledgement intents for the service. Show events become
 * system notifications built from a JSON data string, each with a pending intent that targets this
 * same receiver with the notification CLICK action. A tap therefore comes back here, where it
 * rebroadcasts a message CLICK to the host package, acknowledges the click to the service, and
 * opens either the URL or the app's launch activity. Nothing happens while push is disabled, and
 * failures are logged and uploaded instead of thrown.
 */
package com.evrovan.udp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceReceiver extends BroadcastReceiver {
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			if (context == null || intent == null) {
				return;
			}
			
			// Checked before the action is read, so a disabled push drops every action, clicks
			// included.
			if (!Utils.isPushEnable(context)) {
				return;
			}
			
			String action = intent.getAction();

			if ("com.evrovan.pushservice.action.METHOD".equals(action)) {

				// The incoming intent is reused as it is, so its action and extras reach
				// PushService.onStartCommand and then doOnStart unchanged.
				intent.setClass(context, PushService.class);

				context.startService(intent);

			} else if ("com.evrovan.pushservice.action.payload.CLICK".equals(action)) {

				Intent clickIntent = new Intent(
						"com.evrovan.pushservice.action.payload.CLICK_ACK");

				clickIntent.putExtra("app_id",
						intent.getStringExtra("app_id"));
				clickIntent.putExtra("message_id",
						intent.getStringExtra("message_id"));
				
				// When a push service package is configured, the acknowledgement goes to
				// PushService inside that package; otherwise it goes to this app's own
				// PushService.
				if (!TextUtils.isEmpty(Utils.getPushServicePackage(context))) {
					clickIntent.setClassName(Utils.getPushServicePackage(context),
							PushService.class.getName());
				} else {
					clickIntent.setClass(context, PushService.class);
				}
				
				context.startService(clickIntent);
			} else if ("com.evrovan.pushservice.action.notification.SHOW".equals(action)) {

				boolean isNotificationEnable = PreferencesUtil
						.getNotificationDisplayStatus(context);

				// While notification display is turned off in preferences, show events are dropped
				// without any notification.
				if (isNotificationEnable) {
					String messageId = intent.getStringExtra("message_id");
					String messageKey = intent.getStringExtra("message_key");
					String appId = intent.getStringExtra("app_id");

					String data = intent.getStringExtra("data");
					String payload = intent.getStringExtra("payload");
					showNotification(context, data, appId, messageId, payload, messageKey);
				}

			} else if ("com.evrovan.pushservice.action.notification.CLICK".equals(action)) {
				
				String appid = intent.getStringExtra("app_id");
				String messageId = intent.getStringExtra("message_id");

				String url = intent.getStringExtra("url");
				String payload = intent.getStringExtra("payload");
				String title = intent.getStringExtra("title");
				String text = intent.getStringExtra("text");

				Intent clickIntent = new Intent(
						"com.evrovan.pushservice.action.message.CLICK");
				// Restricted to this app's package, so only its own receivers get the title, text,
				// url and payload.
				clickIntent.setPackage(context.getPackageName());
				clickIntent.putExtra("payload", payload);
				clickIntent.putExtra("url", url);
				clickIntent.putExtra("title", title);
				clickIntent.putExtra("text", text);
				
				// From API 12, FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers
				// even when the app is in the stopped state; setFlags replaces any flags set
				// earlier.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					clickIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
				
				context.sendBroadcast(clickIntent);
				
				Intent serviceIntent = new Intent(
						"com.evrovan.pushservice.action.notification.CLICK_ACK");
				serviceIntent.putExtra("app_id",
						appid);
				serviceIntent.putExtra("message_id",
						messageId);
				if (!TextUtils.isEmpty(Utils.getPushServicePackage(context))) {
					serviceIntent.setClassName(Utils.getPushServicePackage(context),
							PushService.class.getName());
				} else {
					serviceIntent.setClass(context, PushService.class);
				}
				context.startService(serviceIntent);

				if (!TextUtils.isEmpty(url)) {

					if (!(url.startsWith("http://") || url.startsWith("https://"))) {
						url = "http://" + url;
					}

					Intent UriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					UriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PackageManager packageManager = context.getPackageManager();
					List<ResolveInfo> activities = packageManager.queryIntentActivities(UriIntent, 1);
					// The activity starts only when some activity can handle the view intent, so a
					// URL nothing can open is dropped instead of throwing.
					if (activities != null && activities.size() > 0) {
						context.startActivity(UriIntent);
					}
				} else {

					Intent receiverIntent = new Intent("com.evrovan.pushservice.action.message.CLICK");
					PackageManager packageManager = context.getPackageManager();
					List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(receiverIntent, 0);

					// Becomes true only when this app declares a receiver for the message CLICK
					// action itself, and then the broadcast sent above handles the tap; otherwise
					// the app's launch activity is opened.
					boolean flag = false;

					if (broadcastReceivers != null && broadcastReceivers.size() > 0) {

						Iterator<ResolveInfo> iterator = broadcastReceivers.iterator();

						while (iterator.hasNext()) {
							ResolveInfo resolveInfo = iterator.next();
							String pkg = resolveInfo.activityInfo.packageName;
							if (context.getPackageName().equals(pkg)) {
								flag = true;
								break;
							}
						}
					}

					if (!flag) {
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
						if (launchIntent != null) {
							context.startActivity(launchIntent);
						}
					}
				}

			}
		} catch (Exception e) {
			// The exception details are written to the native log and also queued for upload.
			LogUtil.logNative(context,
					LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
			LogUtil.writeUpLoadlog(context, LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
		}
	}

	/**
	 * Parses data as JSON and copies the tap-related fields into a broadcast back to this
	 * receiver. It then posts a notification tagged with the package name and given an id taken
	 * from messageKey. If data is null or malformed, the resulting exception is caught and
	 * printed, and no notification is shown.
	 */
	private void showNotification(Context context, String data,
			String appId, String messageId, String payload, String messageKey) {
		if (context != null) {
			try {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent();
				intent.setAction("com.evrovan.pushservice.action.notification.CLICK");
				intent.setClassName(context.getPackageName(),
						PushServiceReceiver.class.getName());
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}

				JSONObject obj = new JSONObject(data);
				
				String title = parseItem(obj, "title");
				String text = parseItem(obj, "text");
				String url = parseItem(obj, "url");
				String logo = parseItem(obj, "logo");
				String ring = parseItem(obj, "ring");// 0：关闭提示，默认为1
				String vibrate = parseItem(obj, "vibrate");// 0：关闭提示，默认为1
				String clearable = parseItem(obj, "clearable");// 0：常驻，显示后不消失，默认为1
				// 0:不显示接收到的消息,默认为1,则消息可以显示
				String display = parseItem(obj, "display");
				// 铃声可由用户自定义，默认为空，代表用系统铃声
				String sound = parseItem(obj, "sound");

				intent.putExtra("url", url);
				intent.putExtra("app_id", appId);
				intent.putExtra("message_id", messageId);
				intent.putExtra("clearable", clearable);
				intent.putExtra("payload", payload);
				intent.putExtra("title", title);
				intent.putExtra("text", text);
				
				String nTag = context.getPackageName();
				int nid = -1;
				// messageKey must be a decimal int, so "42" gives id 42, and the cancel below
				// replaces an earlier notification with that key. An empty key or "-1" falls back
				// to a random non-negative id, so such notifications never replace each other. A
				// non-numeric key throws, and no notification is shown.
				if (!TextUtils.isEmpty(messageKey)) {
					nid = Integer.parseInt(messageKey);
				}
				
				if(nid == -1){
					nid = (int) (Math.random() * Integer.MAX_VALUE);
				}
				
				notificationManager.cancel(nTag, nid);
				
				// The id doubles as the request code, and FLAG_UPDATE_CURRENT refreshes the extras
				// of an existing PendingIntent with the same code, so taps carry the newest url
				// and payload.
				PendingIntent notificatInt = PendingIntent.getBroadcast(context,
						nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				Notification notification = new Notification();

				// 自定义图片
				int drawable = context.getResources().getIdentifier("sg_push_default_big_icon",
						"drawable", context.getPackageName());
				
				// Matches values that start with a digit, such as "123" or "2abc"; logo or sound
				// values like these are never looked up as resource names, so the defaults are
				// kept.
				Pattern pattern = Pattern.compile("^(\\d+)(.*)");

				if (!TextUtils.isEmpty(logo)) {

					Matcher matcher = pattern.matcher(logo);

					if (!matcher.matches()) {

						int id = context.getResources().getIdentifier(
								logo,
								"drawable",
								context.getApplicationContext()
										.getPackageName());

						// getIdentifier returns 0 when no drawable has that name, so an unknown
						// logo keeps the default big icon.
						if (id > 0) {
							drawable = id;
						}
					}

				}

				notification.icon = drawable;

				notification.defaults = Notification.DEFAULT_LIGHTS;
				// Ring stays on unless the value is exactly "0"; a missing value parses to "" and
				// so counts as on. A custom raw sound replaces the system sound only when the
				// named resource exists.
				if (!"0".equals(ring)) {
					if (!TextUtils.isEmpty(sound)) {

						Matcher matcher = pattern.matcher(sound);

						if (!matcher.matches()) {

							int soundId = context
									.getResources()
									.getIdentifier(
											sound,
											"raw",
											context
													.getApplicationContext()
													.getPackageName());
							// 没有这个铃声时 uri 为 null，用系统铃声
							Uri uri = soundId == 0 ? null : Uri
									.parse("android.resource://"
											+ context
													.getApplicationContext()
													.getPackageName()
											+ "/"
											+ soundId);

							if (uri != null) {
								notification.sound = uri;
							} else {
								notification.defaults |= Notification.DEFAULT_SOUND;
							}
						} else {
							notification.defaults |= Notification.DEFAULT_SOUND;
						}

					} else {
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
				}
				
				
				if (!"0".equals(vibrate)) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}

				// When clearable is "0", FLAG_NO_CLEAR keeps the notification through clear-all;
				// both branches add FLAG_AUTO_CANCEL so that a tap dismisses it.
				if ("0".equals(clearable)) {
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
				} else {
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
				}
				
				// When display is "0", posting is skipped, but the cancel above has already
				// removed any earlier notification with the same tag and id.
				if(!"0".equals(display)){
					notification.setLatestEventInfo(context, title, text, notificatInt);
					notification.tickerText = title;
					notification.when = System.currentTimeMillis();
					notificationManager.notify(nTag, nid, notification);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the value as a string, so a numeric 0 becomes "0", and returns "" for a missing or
	 * JSON-null key; callers check only for "0", so "" acts like the default.
	 */
	private String parseItem(JSONObject json, String item) {
		String result = "";
		if (json != null && item != null && !json.isNull(item)) {
			try {
				result = json.get(item).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		return result;
	}
}
