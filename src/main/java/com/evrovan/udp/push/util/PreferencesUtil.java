/*
 * Reads and writes push-service settings, counters and scheduling times kept in one preferences
 * file per app. Every accessor opens the file through getPreferences under the name
 * push_service_setting, so they all share one key space, and a value written by a setter is what
 * the matching getter returns. Each accessor does nothing, or returns a fixed fallback, when the
 * context is null. Writes go through commit, so the value is stored before the setter returns.
 * Some keys are written by more than one method, such as next_connext_time and map_sdk_state.
 */
package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferencesUtil {
	/**
	 * Builds the file name from the calling package, so package com.example.app with name
	 * push_service_setting gives the file com.example.app.push_service_setting. A null context or
	 * empty name returns null. Adding the two mode constants gives private mode with the
	 * multi-process flag, so the file is checked on disk for changes made by other processes even
	 * after it is loaded.
	 */
	public static SharedPreferences getPreferences(Context context , String preferencesName) {
		if (context == null || TextUtils.isEmpty(preferencesName)) {
			return null;
		}
		return context.getSharedPreferences(context.getPackageName() + "." + preferencesName , Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
	}
	
	/**
	 * Works like the two-argument form but takes the package prefix as an argument. A context
	 * created for another package can then open that package's file by its name, as
	 * findPackageByAppid in PushSDKUtil does.
	 */
	public static SharedPreferences getPreferences(Context context , String parentPkg, String preferencesName) {
		if (context == null 
				|| TextUtils.isEmpty(parentPkg)
				|| TextUtils.isEmpty(preferencesName)) {
			return null;
		}
		return context.getSharedPreferences(parentPkg + "." + preferencesName , Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
	}
	
	
	// map sdk部分
	public static void putLbsCollectStatus(Context context , boolean state) {
		if (context == null) {
			return;
		}
		// Writes map_sdk_state, the same key that getLbsCollectStatus and getLbsCollectState read.
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("map_sdk_state", state);
		editor.commit();
	}
	/**
	 * Gives false both for a null context and when the key was never written.
	 */
	public static boolean getLbsCollectStatus(Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getBoolean("map_sdk_state", false);
	}
	
	// 获取信息采集统计信息
	public static String getLbsCollectStatistics(Context context) {
		// A null context leaves info null. The do/while(false) block only serves as a jump target,
		// so break goes straight to the return.
		String info = null;
		do {
			
			if (context == null) {
				break;
			}
			
			SharedPreferences sp = getPreferences(context , "push_service_setting");
			int collect_data_sum = sp.getInt("collect_data_sum", 0);
			int collect_counter = sp.getInt("collect_counter", 0);
			int upload_data_sum = sp.getInt("upload_data_sum", 0);
			int upload_counter = sp.getInt("upload_counter", 0);
			int exceed_counter = sp.getInt("exceed_counter", 0);
			// Joins five counters, each 0 when absent, in a fixed colon-separated order: collect
			// sum, collect count, upload sum, upload count, exceed count. For example,
			// 12:3:10:2:0.
			info = collect_data_sum + ":" + collect_counter + ":" + upload_data_sum + ":" + upload_counter + ":" + exceed_counter;
			
		}while(false);
		return info;
	}
	
	
	public static void putPushServiceEnabledStatus(Context context , boolean status) {
		if (context == null) {
			return;
		}
		// Stores push_service_enabled, which shouldStopSelf in PushSDKUtil reads to decide whether
		// this app stops its service.
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("push_service_enabled", status);
		editor.commit();
	}
	public static boolean getPushServiceEnabledStatus(Context context) {
		if (context == null) {
			return false;
		}
		// Defaults to true when never written, but a null context gives false.
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getBoolean("push_service_enabled", true);
	}
	
	// 通知栏消息显示设置
	public static void putNotificationDisplayStatus(Context context , boolean status) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("noti_display", status);
		editor.commit();
	}
	/**
	 * The display, ring and vibrate flags all default to true when unset and give false for a null
	 * context.
	 */
	public static boolean getNotificationDisplayStatus(Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getBoolean("noti_display", true);
	}
	
	public static void putNotificationRingStatus(Context context , boolean status) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("noti_ring", status);
		editor.commit();
	}
	public static boolean getNotificationRingStatus(Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getBoolean("noti_ring", true);
	}
	
	public static void putNotificationVibrateStatus(Context context , boolean status) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("noti_vibrate", status);
		editor.commit();
	}
	public static boolean getNotificationVibrateStatus(Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getBoolean("noti_vibrate", true);
	}
	
	public static long getErroLogUploadTime(Context context) {
		if (context == null) {
			return 0;
		}
		// setErroLogUploadEnable stamps this key with System.currentTimeMillis, so after that call
		// it holds epoch milliseconds. It is 0 when unset.
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getLong("next_log_time", 0);
	}
	
	
	public static void setLastNetType(Context context , String netType) {
		if (context == null) {
			return;
		}
		// Stores the network type string exactly as given, null included.
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		setting.edit().putString("last_net_type", netType).commit();
	}
	public static long getCommLogUploadTime(Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getLong("commlog_upload_next_time", 0);
	}
	/**
	 * Reads the same map_sdk_state key as getLbsCollectStatus, with the same false fallbacks.
	 */
	public static boolean getLbsCollectState(Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getBoolean("map_sdk_state", false);
	}
	/**
	 * Writes next_connext_time, the same key used by putNextConnectTime and getNextConnectTime, so
	 * the two setters are interchangeable.
	 */
	public static void setNextConnectTime(Context context , long time) {
		if (context == null) {
			return;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		setting.edit().putLong("next_connext_time", time).commit();
	}
	
	public static void setIsConnected(Context context , boolean connected) {
		if (context == null) {
			return;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		setting.edit().putBoolean("is_connected", connected).commit();
	}
	
	public static void setErroLogUploadTime(Context context , long time) {
		if (context == null) {
			return;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		setting.edit().putLong("next_log_time", time).commit();
	}
	
	public static void setCommLogUploadTime(Context context , long time) {
		if (context == null) {
			return;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		setting.edit().putLong("commlog_upload_next_time", time).commit();
	}
	
	/**
	 * Unlike most getters here, a null context yields true, which matches the unset default of
	 * errolog_upload_flag.
	 */
	public static boolean getErroLogUploadEnable(Context context) {
		if (context == null) {
			return true;
		}
		
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		return setting.getBoolean("errolog_upload_flag", true);
	}
	
	public static void setErroLogUploadEnable(Context context , boolean flag) {
		if (context == null) {
			return;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		// The flag and next_log_time are committed in one edit, so changing the flag always resets
		// the next error-log upload time to the current time as well.
		setting.edit().putBoolean("errolog_upload_flag", flag).putLong("next_log_time", System.currentTimeMillis()).commit();
	}
	
	/**
	 * Comm-log uploads default to off, while error-log uploads default to on.
	 */
	public static boolean getCommLogUploadEnable(Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		return setting.getBoolean("commlog_upload_flag", false);
	}
	
	public static void setCommLogUploadEnable(Context context , boolean flag) {
		if (context == null) {
			return;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		// Like setErroLogUploadEnable, this sets the flag and resets commlog_upload_next_time to
		// now in a single commit.
		setting.edit().putBoolean("commlog_upload_flag", flag).putLong("commlog_upload_next_time", System.currentTimeMillis()).commit();
	}
	
	public static boolean getActiveEnable(Context context){
		if (context == null) {
			return false;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		// Active mode defaults to off when never written.
		return setting.getBoolean("active_enable", false);
	}
	
	public static void setActiveEnable(Context context , boolean isEnable) {
		if (context == null) {
			return;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		setting.edit().putBoolean("active_enable", isEnable).commit();
	}
	
	/**
	 * Gives an empty string both for a null context and for an unset version.
	 */
	public static String getSDKVersion(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		return setting.getString("sdk_version", "");
	}
	
	public static void setSDKVersion(Context context , String sdkVersion) {
		if (context == null) {
			return;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		setting.edit().putString("sdk_version", sdkVersion).commit();
	}
	
	/**
	 * Overwrites the cached priority that shouldStopSelf compares across apps. shouldStopSelf
	 * treats a stored 0 as not yet computed and recalculates it.
	 */
	public static void setPriority(Context context , long priority) {
		if (context == null) {
			return;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		setting.edit().putLong("priority", priority).commit();
	}
	
	public static void setClientId(Context context , String clientId) {
		if (context == null) {
			return;
		}
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		setting.edit().putString("client_id", clientId).commit();
	}
	
	public static String getClientId(Context context) {
		if (context == null) {
			return "";
		}
		// Gives an empty string when no client id has been stored.
		SharedPreferences setting  = getPreferences(context,"push_service_setting");
		return setting.getString("client_id", "");
	}
	
	
	public static void putActiveTime(Context context , long t) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("next_active_time", t);
		editor.commit();
	}
	/**
	 * Gives -1 for a null context but 0 when the key is unset, so a caller can tell the two cases
	 * apart.
	 */
	public static long getActiveTime(Context context) {
		if (context == null) {
			return -1;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getLong("next_active_time", 0);
	}
	public static void putInActiveTime(Context context , long t) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("next_inactive_time", t);
		editor.commit();
	}
	/**
	 * Uses the same -1 versus 0 convention as getActiveTime, under the key next_inactive_time.
	 */
	public static long getInActiveTime(Context context) {
		if (context == null) {
			return -1;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getLong("next_inactive_time", 0);
	}
	
	public static void putLastConnectTime(Context context , long time) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("last_connect_time", time);
		editor.commit();
	}
	/**
	 * Gives 0 for both a null context and an unset key.
	 */
	public static long getLastConnectTime(Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getLong("last_connect_time", 0);
	}
	
	/**
	 * Has the same key and effect as setNextConnectTime.
	 */
	public static void putNextConnectTime(Context context , long time) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("next_connext_time", time);
		editor.commit();
	}
	public static long getNextConnectTime(Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getLong("next_connext_time", 0);
	}
	
	
	/**
	 * Connection counts are stored as int, so callers must keep them within int range. They
	 * default to 0.
	 */
	public static void putWifiConnectNum(Context context , int num) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("wifi_nums", num);
		editor.commit();
	}
	public static int getWifiConnectNum(Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getInt("wifi_nums", 0);
	}
	
	public static void putMobileConnectNum(Context context , int num) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("mobile_nums", num);
		editor.commit();
	}
	public static int getMobileConnectNum(Context context) {
		if (context == null) {
			return 0;
		}
		SharedPreferences sp = getPreferences(context , "push_service_setting");
		return sp.getInt("mobile_nums", 0);
	}
}
