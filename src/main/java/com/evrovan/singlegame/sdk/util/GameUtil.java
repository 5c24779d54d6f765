/*
 * Gathers the SDK's static helpers around one preferences store and the platform singleton:
 * resource lookup by name in the host package, device identity, device registration and login
 * records, request signing, apk install and launch, text formatting, server config and push.
 * Device identity flows in steps: getDeviceId yields an id, getSingleGameDeviceInfoFromServer
 * registers a device's id and saves the server's answer as JSON under KEY_DEVICE_INFO, and
 * getSingleGameDeviceInfo and recordLogin read that saved answer back. The network methods return
 * nothing; their results reach the caller only through callbacks, and several helpers use the
 * context held by SogouGamePlatform rather than the one passed in.
 */
package com.evrovan.singlegame.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.Constant.Constants.ErrorCode;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.ConfigBean;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.LogDeviceBean;
import com.evrovan.singlegame.sdk.bean.NotificationBean;
import com.evrovan.singlegame.sdk.bean.RegisterBean;
import com.evrovan.singlegame.sdk.bean.SingleGameDeviceInfo;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.download.DownloadTask;
import com.evrovan.singlegame.sdk.http.PvTranscationForPush;
import com.evrovan.singlegame.sdk.listener.GetDeviceInfoCallback;
import com.evrovan.singlegame.sdk.listener.InitCallbackListener;
import com.evrovan.wan.common.GameVolley;
import com.evrovan.wan.common.net.CommonHttpCallback;
import com.evrovan.wan.common.net.CommonJsonTransaction;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.SortedSet;
import java.util.UUID;

/**
 * 工具类：资源查找、设备与应用信息、设备注册、签名、安装包与文本处理
 */
public class GameUtil {
	private static final String TAG = GameUtil.class.getSimpleName();

	/** Preference keys: the id made for a device that gives none, and the registered device. */
	private static final String KEY_DEVICE_ID = "device_id";
	/**
	 * Both keys live in SharePreferenceUtil's file, so they must not clash with the keys it
	 * defines itself.
	 */
	private static final String KEY_DEVICE_INFO = "single_game_device_info";

	/** The channel given to SogouGamePlatform.initWithAppInfo. */
	private static String sSourceId;

	/**
	 * Receives the href of a tapped link in clickLinks, in place of the default URLSpan behaviour.
	 */
	public interface ClickLinksListener {
		void onClick(String url);
	}

	/*************** 资源（按名称查找当前包的资源） ***************/

	public static int getResIdByName(Context context, String name) {
		return getResIdByName(context, "id", name);
	}

	/** 0 when the package has no such resource. */
	public static int getResIdByName(Context context, String type, String name) {
		// Searches the running app's package by name and type, e.g. ("layout", "x") finds
		// R.layout.x there; a misspelt name gives 0, which the typed helpers below pass straight
		// on.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutIdByName(Context context, String name) {
		return getResIdByName(context, "layout", name);
	}

	public static int getDrawbleIdByName(Context context, String name) {
		return getResIdByName(context, "drawable", name);
	}

	public static int getStringIdByName(Context context, String name) {
		return getResIdByName(context, "string", name);
	}

	public static int getColorIdByName(Context context, String name) {
		return getResIdByName(context, "color", name);
	}

	public static int getAnimIdByName(Context context, String name) {
		return getResIdByName(context, "anim", name);
	}

	public static int getStyleIdByName(Context context, String name) {
		return getResIdByName(context, "style", name);
	}

	/*************** 设备与应用 ***************/

	/**
	 * The IMEI, else ANDROID_ID, else an id made once and kept in the preferences; never null.
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm != null ? tm.getDeviceId() : null;
		} catch (Exception e) {
			// no READ_PHONE_STATE permission
		}
		// isEmpty trims, so an id of only blanks also moves on to the next source.
		if (isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (isEmpty(id)) {
			// The made-up id is read back on later calls, so it stays the same until the app's
			// data is cleared.
			id = SharePreferenceUtil.getStringValue(context, KEY_DEVICE_ID);
			if (isEmpty(id)) {
				// A random UUID without its dashes: 32 hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
				SharePreferenceUtil.setStringValue(context, KEY_DEVICE_ID, id);
			}
		}
		return id;
	}

	/** The hardware serial number (Build.SERIAL). */
	@SuppressWarnings("deprecation")
	public static String getOldSerialNumber(Context context) {
		// The context is not used; the value comes straight from Build.
		return Build.SERIAL;
	}

	public static void setSourceId(String sourceId) {
		sSourceId = sourceId;
	}

	/** The channel the game gave the platform; "" before it is given. */
	public static String getSourceId() {
		return sSourceId != null ? sSourceId : "";
	}

	/**
	 * Same value as getSourceId(); the context is not consulted.
	 */
	public static String getSourceId(Context context) {
		return getSourceId();
	}

	/** versionName of the running app, "" when it has none. */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 fetches only the basic package fields, which include versionName.
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name != null ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The app's label. */
	public static String getAppName(Context context) {
		// loadLabel falls back to the package name when the app has no label.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** The processor name from /proc/cpuinfo, else Build.HARDWARE. */
	public static String getCpuInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				// colon > 0 skips lines with no key, empty lines included.
				if (colon > 0) {
					String key = line.substring(0, colon).trim();
					if ("Hardware".equals(key) || "Processor".equals(key) || "model name".equals(key)) {
						return line.substring(colon + 1).trim();
					}
				}
			}
		} catch (Exception e) {
			Logger.w(TAG, "cpuinfo: " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		// Reached when the file cannot be read or holds none of the three keys.
		return Build.HARDWARE;
	}

	/** The device record that Statistics logs; stamp in seconds. */
	public static LogDeviceBean getDeviceInfo() {
		LogDeviceBean bean = new LogDeviceBean();
		bean.brand = Build.BRAND;
		bean.net = HttpUtils.getNetType();
		bean.os_version = Build.VERSION.RELEASE;
		bean.device = Build.MODEL;
		try {
			// Uses the context the platform holds rather than a passed one.
			TelephonyManager tm = (TelephonyManager) SogouGamePlatform.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			bean.iccid = tm != null ? tm.getSimSerialNumber() : null;
		} catch (Exception e) {
			// no READ_PHONE_STATE permission
		}
		// Root is judged only by an su binary in either of these two system paths; other locations
		// are not checked.
		bean.root = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
		// Integer division truncates, e.g. 1462068000999 ms gives 1462068000.
		bean.stamp = System.currentTimeMillis() / 1000;
		return bean;
	}

	/** HttpUtils.isNetworkAvailable: the platform's context is asked. */
	public static boolean isNetworkAvailable(Context context) {
		return HttpUtils.isNetworkAvailable();
	}

	public static boolean isLandScape(Context context) {
		// Square or undefined orientation counts as not landscape.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for non-negative values, e.g. 75 px at
		// density 1.5 gives 50.5, cast to 50; 76 px gives 51.17, so 51.
		return (int) (pxValue / scale + 0.5f);
	}

	/*************** 设备注册与登录记录 ***************/

	/** The registered device kept on this device, or an empty one; never null. */
	public static SingleGameDeviceInfo getSingleGameDeviceInfo(Context context) {
		String json = SharePreferenceUtil.getStringValue(context, KEY_DEVICE_INFO);
		SingleGameDeviceInfo info = null;
		// A missing or unparsable entry leaves info null, which the return turns into an empty
		// object whose getters give null.
		if (!isEmpty(json)) {
			try {
				info = new Gson().fromJson(json, SingleGameDeviceInfo.class);
			} catch (Exception e) {
				Logger.w(TAG, "device info: " + e.getMessage());
			}
		}
		return info != null ? info : new SingleGameDeviceInfo();
	}

	/**
	 * Registers the device (its deviceId) with the server, keeps the device info the server gives
	 * back and hands it to the callback. Without network, or when the server gives no device,
	 * the callback gets onFail(ErrorCode.REGISTE_DEVICE, ..).
	 */
	public static void getSingleGameDeviceInfoFromServer(final Context context, final SingleGameDeviceInfo info,
			final GetDeviceInfoCallback callback) {
		// Checked before any request is built; offline, the callback is called synchronously,
		// before this method returns.
		if (!isNetworkAvailable(context)) {
			callback.onFail(ErrorCode.REGISTE_DEVICE, ErrorCode.MSG_REGISTE_DEVICE);
			return;
		}
		new CommonJsonTransaction(Constants.REGISTER, new CommonHttpCallback<RegisterBean>() {
			@Override
			public void onSuccess(int code, String msg, RegisterBean bean) {
				// A reply that parses but is not marked successful is treated the same as one with
				// no device.
				SingleGameDeviceInfo got = bean != null && bean.isSuccess() ? bean.getUserDeviceInfo() : null;
				if (got == null) {
					callback.onFail(ErrorCode.REGISTE_DEVICE, ErrorCode.MSG_REGISTE_DEVICE);
					return;
				}
				// When the server echoes no deviceId the one sent is kept, so the saved record
				// holds the registered id unless that was empty too.
				if (isEmpty(got.getDeviceid())) {
					got.setDeviceId(info.getDeviceid());
				}
				// Saved before the callback, so code run from the callback already reads the new
				// record through getSingleGameDeviceInfo.
				SharePreferenceUtil.setStringValue(context, KEY_DEVICE_INFO, new Gson().toJson(got));
				callback.onDeviceInfoGet(got);
			}

			@Override
			public void onFailure(int code, String msg) {
				callback.onFail(ErrorCode.REGISTE_DEVICE, isEmpty(msg) ? ErrorCode.MSG_REGISTE_DEVICE : msg);
			}
		}, Request.Method.POST).setParam(Constants.Keys.DEVICE_ID, info.getDeviceid()).excute();
	}

	/**
	 * Records the login of uid with the server, then reports initSuccess (also when the record
	 * fails: the game can start without it).
	 */
	public static void recordLogin(final Context context, String uid, final InitCallbackListener listener) {
		// The device id sent is the saved registration's, read at call time, so without an earlier
		// successful registration it is null.
		new CommonJsonTransaction(Constants.RECORD, new CommonHttpCallback<Object>() {
			@Override
			public void onSuccess(int code, String msg, Object data) {
				// listener may be null; the request is then made only for its effect on the
				// server.
				if (listener != null) {
					listener.initSuccess();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				Logger.w(TAG, "record login failed: " + code + " " + msg);
				if (listener != null) {
					listener.initSuccess();
				}
			}
		}, Request.Method.POST).setParam(Constants.Keys.UID, uid)
				.setParam(Constants.Keys.DEVICE_ID, getSingleGameDeviceInfo(context).getDeviceid()).excute();
	}

	/*************** 签名 ***************/

	/**
	 * apiToken: MD5 of the sorted "k=v" pairs joined with "&", followed by the game's appKey.
	 */
	public static String getSig(SortedSet<String> params) {
		// Pairs are joined in the set's order (natural string order unless a comparator was
		// given), e.g. {"b=2","a=1"} with appKey "K" hashes "a=1&b=2K".
		StringBuilder sb = new StringBuilder();
		for (String param : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(param);
		}
		// No separator comes before the appKey, and a null appKey adds nothing.
		String appKey = SogouGamePlatform.getInstance().getGameConfig().appKey;
		sb.append(appKey != null ? appKey : "");
		// UTF-8 bytes, so non-ASCII values give the same digest whatever the device's default
		// charset.
		return HttpUtils.getMD5(sb.toString().getBytes(Charset.forName("utf-8")));
	}

	/*************** 文件与应用 ***************/

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** Installs the game's downloaded apk (Constants.SAVE_APK + appId + ".apk"). */
	public static void installApk(Context context, GameBean gameBean) {
		// Builds the same path that isApkDownloadUnfinished checks; the file's existence is not
		// checked here.
		installApk(context, Constants.SAVE_APK + gameBean.appId + ".apk");
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file URI; the archive MIME type is what routes the intent to the
		// package installer.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity, such as the application context, start
		// the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The package is installed. */
	public static boolean checkApkExist(Context context, String packageName) {
		if (isEmpty(packageName)) {
			return false;
		}
		try {
			// Only existence matters: the info is dropped, and NameNotFoundException means not
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isInstalled(Context context, String packageName) {
		return checkApkExist(context, packageName);
	}

	/** Starts the package's launcher activity, if it has one. */
	public static void openApp(Context context, String packageName) {
		// Null when the package is missing or has no launcher activity; then nothing happens.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The game's apk file is there but its download task has not finished. A file with no task
	 * counts as finished.
	 */
	public static boolean isApkDownloadUnfinished(Context context, GameBean gameBean) {
		// An unfinished task whose file is gone also gives false here.
		if (!isFileExists(Constants.SAVE_APK + gameBean.appId + ".apk")) {
			return false;
		}
		DownloadTask task = DownloadManager.getInstance().getTaskByAppId(gameBean.appId);
		return task != null && task.status != DownloadTask.STATUS_DOWNLOADED;
	}

	/*************** 文本 ***************/

	public static boolean isEmpty(String s) {
		// Trims first, so " " counts as empty; the other helpers here use this blank-aware test.
		return s == null || s.trim().length() == 0;
	}

	public static String redFontString(int value) {
		return redFontString(String.valueOf(value));
	}

	/** HTML that shows text in the colour sogou_game_sdk_color_ff6a00. */
	public static String redFontString(String text) {
		// Uses the platform's context, and the colour must exist in the host package, since
		// getColor rejects id 0.
		Context context = SogouGamePlatform.getContext();
		int color = context.getResources().getColor(getColorIdByName(context, "sogou_game_sdk_color_ff6a00"));
		// The mask drops the alpha byte and %06x pads to six hex digits, e.g. colour 0xFF00A0B0
		// gives "#00a0b0".
		return "<font color=\"" + String.format("#%06x", color & 0xFFFFFF) + "\">" + text + "</font>";
	}

	/** At most two decimals and no trailing zeros: 60.0 gives "60", 0.5 gives "0.5". */
	public static String converFloat(float value) {
		// Locale.US fixes the decimal point as '.', whatever the device language.
		DecimalFormat format = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
		// 0.125 is exact in binary and gives "0.13" here, where the default HALF_EVEN would give
		// "0.12".
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}

	/**
	 * Shows the HTML text in the view; a click on one of its links gives the link's URL to the
	 * listener.
	 */
	public static void clickLinks(Context context, TextView textView, String html, final ClickLinksListener listener) {
		// Html.fromHtml turns a tags into URLSpans; each is swapped for a ClickableSpan on the
		// same range with the same flags, so the text looks the same but taps go to the listener.
		SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(html));
		for (final URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			int flags = builder.getSpanFlags(span);
			// Removed first so each link keeps a single clickable span; LinkMovementMethod acts on
			// only one of the spans it finds.
			builder.removeSpan(span);
			builder.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null) {
						// span is final and captured, so each ClickableSpan reports its own link's
						// URL.
						listener.onClick(span.getURL());
					}
				}
			}, start, end, flags);
		}
		textView.setText(builder);
		// Without a LinkMovementMethod the TextView does not pass taps to ClickableSpans.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/*************** 服务端配置 ***************/

	/**
	 * Asks the server for the app's config; its menus.hideChannel (comma separated) becomes the
	 * platform's hide channels, none when it is empty.
	 */
	public static void appConfigParser(Context context) {
		// Sent with get() rather than POST, and the context is not used; the result only changes
		// the platform's state.
		new CommonJsonTransaction(Constants.GAME_CHANNEL_CONFIG, new CommonHttpCallback<ConfigBean>() {
			@Override
			public void onSuccess(int code, String msg, ConfigBean config) {
				String hide = config != null && config.menus != null ? config.menus.hideChannel : null;
				// An empty or blank value clears the hide channels with null; otherwise a value
				// with two entries gives an array of two, and entries are not trimmed.
				SogouGamePlatform.getInstance().setHideChannels(isEmpty(hide) ? null : hide.split(Constants.COMMA));
			}

			@Override
			public void onFailure(int code, String msg) {
				// A failure leaves whatever hide channels were set before.
				Logger.w(TAG, ErrorCode.MSG_APP_CONFIG_ERROR + ": " + code + " " + msg);
			}
		}).get();
	}

	/*************** 推送 ***************/

	/** Registers the push client id with the server; on success it is marked uploaded. */
	public static void registerPushId(final Context context, String clientId) {
		// The client id itself is not saved here; only the uploaded flag changes, and only on
		// success.
		new CommonJsonTransaction(Constants.PUSH_REGISTER, new CommonHttpCallback<Object>() {
			@Override
			public void onSuccess(int code, String msg, Object data) {
				SharePreferenceUtil.setPushClientIdUploaded(context, true);
			}

			@Override
			public void onFailure(int code, String msg) {
				Logger.w(TAG, "push register failed: " + code + " " + msg);
			}
		}, Request.Method.POST).setParam(Constants.Keys.CLIENT_ID, clientId)
				.setParam(Constants.Keys.DEVICE_ID, getDeviceId(context)).excute();
	}

	/**
	 * Logs the push's arrival and shows it: type "1" as icon and text, type "2" as a picture
	 * (not shown when the picture cannot be had).
	 */
	public static void triggerPushNotification(final Context context, final NotificationBean bean) {
		// Reported before the type is checked, so every push counts, even one of a type that shows
		// nothing.
		new PvTranscationForPush(context, "push", "push_daoda", null, null).get();
		if (NotificationBean.NOTIFY_TYPE_ICON_TEXT.equals(bean.type)) {
			// With no icon URL the notification is shown at once, without an image and without a
			// request.
			if (isEmpty(bean.icon)) {
				NotificaitonUtil.showSimpleNotification(context, null, bean.title, bean.content, bean.url);
				return;
			}
			// The notification waits for the icon; a failed download still shows it, only without
			// the icon.
			requestImage(bean.icon, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap icon) {
					NotificaitonUtil.showSimpleNotification(context, icon, bean.title, bean.content, bean.url);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					NotificaitonUtil.showSimpleNotification(context, null, bean.title, bean.content, bean.url);
				}
			});
		} else if (NotificationBean.NOTIFY_TYPE_IMAGE.equals(bean.type) && !isEmpty(bean.image)) {
			// A picture push with no image URL never gets here and shows nothing, and neither does
			// one whose download fails.
			requestImage(bean.image, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap image) {
					NotificaitonUtil.showImageNotification(context, image, bean.url);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.w(TAG, "push image failed: " + error);
				}
			});
		}
	}

	private static void requestImage(String url, Response.Listener<Bitmap> listener,
			Response.ErrorListener errorListener) {
		// maxWidth and maxHeight 0 keep the image at full size; ARGB_8888 keeps alpha at four
		// bytes a pixel.
		GameVolley.getRequestQueue().add(new ImageRequest(url, listener, 0, 0,
				ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorListener));
	}
}
