/*
 * Builds and posts notifications whose content is a custom RemoteViews layout, resolving layout,
 * view and icon ids by name through GameUtil. Tapping the layout's click view fires an ACTION_VIEW
 * intent for url. The simple form shows a title, text and icon; the image form shows one bitmap.
 * Each call posts a new notification under a random id.
 */
package com.evrovan.singlegame.sdk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotificaitonUtil {

	/**
	 * 显示普通通知
	 * 
	 * @param context
	 * @param icon
	 *            图标
	 * @param title
	 *            标题
	 * @param desc
	 *            描述
	 */
	public static void showSimpleNotification(Context context, Bitmap icon,
			String title, String desc, String url) {
		NotificationManager manger = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(GameUtil.getDrawbleIdByName(context,
				"sogou_game_sdk_float_icon"));
		builder.setAutoCancel(true);
		builder.setPriority(Notification.PRIORITY_MAX);
		// Defaults form a bitmask of lights, sound and vibration ORed together; ORing
		// DEFAULT_LIGHTS a second time changes nothing.
		int mDefaults = Notification.DEFAULT_LIGHTS;
		mDefaults |= Notification.DEFAULT_SOUND;
		mDefaults |= Notification.DEFAULT_VIBRATE;
		mDefaults |= Notification.DEFAULT_LIGHTS;
		builder.setDefaults(mDefaults);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				GameUtil.getLayoutIdByName(context, "notification_simple"));
		remoteViews.setTextViewText(
				GameUtil.getResIdByName(context, "notify_title"), title);
		remoteViews.setTextViewText(
				GameUtil.getResIdByName(context, "notify_text"), desc);
		remoteViews.setImageViewBitmap(
				GameUtil.getResIdByName(context, "notify_icon"), icon);
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// The request code is uptime cast to int, so successive calls normally get different codes
		// and therefore distinct PendingIntents.
		int requestCode = (int) SystemClock.uptimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(GameUtil.getResIdByName(context,
				"notification_simple_layout"), pendingIntent);

		Notification notification = builder.build();
		// bigContentView exists from API 16, so the expanded layout is attached only there;
		// contentView below is set on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
			notification.bigContentView = remoteViews;
		}
		notification.contentView = remoteViews;
		// The id is a random int in [0, Integer.MAX_VALUE), so posts do not replace one another
		// unless two ids collide.
		manger.notify((int) (Math.random() * Integer.MAX_VALUE), notification);

	}

	@SuppressWarnings("deprecation")
	/**
	 * 显示图片通知
	 * @param context
	 * @param image
	 * @param url
	 */
	public static void showImageNotification(Context context, Bitmap image,
			String url) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setAutoCancel(true);
		mBuilder.setPriority(Notification.PRIORITY_MAX);
		int mDefaults = Notification.DEFAULT_LIGHTS;
		mDefaults |= Notification.DEFAULT_SOUND;
		mDefaults |= Notification.DEFAULT_VIBRATE;
		mDefaults |= Notification.DEFAULT_LIGHTS;
		mBuilder.setDefaults(mDefaults);
		// Same layout scheme as the simple form, but the only content is the image; no title or
		// text is set.
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				GameUtil.getLayoutIdByName(context, "notification_image"));
		// 设置图片，并将它设置给富文本
		remoteView.setImageViewBitmap(
				GameUtil.getResIdByName(context, "notify_image"), image);

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		int requestCode = (int) SystemClock.uptimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The click target is the view named notification_image_layout, so tapping it opens url.
		remoteView.setOnClickPendingIntent(GameUtil.getResIdByName(context,
				"notification_image_layout"), pendingIntent);
		mBuilder.setSmallIcon(GameUtil.getDrawbleIdByName(context,
				"sogou_game_sdk_float_icon"));
		Notification newNotification = mBuilder.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newNotification = mBuilder.build();
			newNotification.bigContentView = remoteView;
		}
		// Set on every version as the collapsed view, in place of the builder's own content.
		newNotification.contentView = remoteView;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify((int) (Math.random() * Integer.MAX_VALUE),
				newNotification);
	}

}
