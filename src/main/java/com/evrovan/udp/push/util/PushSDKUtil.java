/*
 * Decides which of several installed apps that embed the push SDK keeps its service running, and
 * checks that the local app is set up for it. getAllPushApps finds peer apps through the broadcast
 * receivers they register for one action. shouldStopSelf then opens each peer's
 * push_service_setting file through a package context and compares enabled flags, stored or
 * computed priorities, and package-name hash codes, so only the top-ranked enabled app keeps
 * running. Priorities come from getPushServicePriority, which gives -1 when checkAppConfig fails
 * and otherwise grows with the SdkVersion meta-data and system-app status. findPackageByAppid and
 * getAllPushAppPackages reuse the same peer list.
 */
package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.PushService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PushSDKUtil {
	
	/**
	 * Permissions the manifest must request for checkAppPermission to pass. Every entry is
	 * required.
	 */
	private static final String[] permissions = {
		android.Manifest.permission.INTERNET,
		android.Manifest.permission.READ_PHONE_STATE,
		android.Manifest.permission.ACCESS_NETWORK_STATE,
		android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
		android.Manifest.permission.VIBRATE,
		android.Manifest.permission.WRITE_SETTINGS,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.ACCESS_WIFI_STATE,
		android.Manifest.permission.GET_TASKS
		
	};
	
	/**
	 * Returns the receivers of every installed package that registers for the push action, this
	 * app included. The result is null only for a null context.
	 */
	public static List<ResolveInfo> getAllPushApps(Context context) {
		List<ResolveInfo> list = null;
		do {

			if (context == null) {
				break;
			}

			Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
			list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
 
		}while(false);
		return 	list;
	}
	
	public static String getAllPushAppPackages(Context context) {
		String packages = null;
		StringBuilder sb;
		do {

			if (context == null) {
				break;
			}

			// The result is null for a null context or a null receiver list. Otherwise it is the
			// comma-joined package names, encrypted with RSACoder's public key.
			List<ResolveInfo> list = getAllPushApps(context);

			if (list == null) {
				break;
			}

			sb = new StringBuilder();
			for(ResolveInfo ri : list) {
				if (ri == null) {
					continue;
				}
 
				sb.append(ri.activityInfo.packageName).append(",");

			}
			
			packages = sb.toString();
			
			// An empty builder means no package was appended. Otherwise the trailing comma is
			// removed next, so a,b, becomes a,b before encryption.
			if(packages == null || packages.length() <=1){
				break;
			}
			
			packages = packages.substring(0,packages.length()-1);
			packages = RSACoder.encryptByPublicKey(packages.getBytes(), RSACoder.PUBLIC_KEY);

		}while(false);
		return packages;
	}
	
	public static void clearAllAppBindStatus(Context context) {
		// Removes every key in the push_service_setting_bind file in one commit.
		SharedPreferences sp = PreferencesUtil.getPreferences(context ,"push_service_setting_bind");
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	
	/**
	 * 根据appid 判断查找对应的不同的应用
	 */
	public static String findPackageByAppid(String appid,Context context){
		// Scans the peer apps and returns the package whose appid equals the argument, or null if
		// none does. Along the way it records every appid-to-package pair it sees in PushSDK's
		// shared app map, and the first package seen for an appid is kept.
		String result = null;
		 
		if(TextUtils.isEmpty(appid) || context == null){
			return result;
		}
		
		List<ResolveInfo> list = getAllPushApps(context);
		if(list == null){
			return result;
		}
		Iterator<ResolveInfo> it =  list.iterator();
		
		HashMap<String,String> appMap = PushSDK.getInstantce(context).getAppMap();
		
		String packageName = "";
		ResolveInfo info = null;
		
		try {
			while(it.hasNext()){
				info = it.next();
				if(info != null){
					packageName = info.activityInfo.packageName;
					// A package context lets this app open the peer's preferences file, which is
					// named after the peer's package rather than this one.
					Context oppoContext =context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY); 
					if(oppoContext != null){
						//查找三方应用下的sdk sharedPreference
						SharedPreferences oppoSP = PreferencesUtil.getPreferences(oppoContext, packageName,"push_service_setting");
						// The appid comes from the peer's stored preferences first. When that is
						// missing, the integer appid meta-data is used, so an app without that
						// entry yields "0".
						String app_id = oppoSP.getString("appid",null);
						if(TextUtils.isEmpty(app_id)){
							//从meta-data取appid
							android.content.pm.ApplicationInfo info_appid = oppoContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
							if(info_appid.metaData != null){
								app_id = info_appid.metaData.getInt("appid", 0) + "";
							}
						}
						if(!TextUtils.isEmpty(app_id)){
							//找到对应了的包名
							if(app_id.equals(appid)){
								// There is no break after a match, so the remaining peers still
								// fill the map, and a later match replaces result.
								result = packageName;
							}
							//!appMap.containsKey(app_id)避免覆盖
							if(!appMap.containsKey(app_id)){
								appMap.put(app_id, packageName);
							}
							
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a package that cannot be resolved, ends the scan and returns
			// whatever was found so far.
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	public static boolean shouldStopSelf(Context context) {
		// Returns true when this app should stop its service: a null context, push disabled
		// locally, no receiver list, any failure, or a higher-ranked enabled peer. Returns false
		// when this app is alone or wins every comparison.
		boolean result = false;
		
		do {

			if (context == null) {
				result = true;
				break;
			}

			try {
				SharedPreferences sp = PreferencesUtil.getPreferences(context, "push_service_setting");
				long localPriority = sp.getLong("priority", 0);
				int localHashCode = context.getPackageName().hashCode();

				// A stored 0 means the priority is not computed yet, so it is calculated once and
				// cached. A -1 from a failed config check is cached as well.
				if (localPriority == 0 ) {
					localPriority = getPushServicePriority(context);
					sp.edit().putLong("priority", localPriority).commit();
				}
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);

				boolean push_service_enabled = false;

				// PushServiceEnabledDefault only supplies the default for push_service_enabled
				// when no value was stored; a stored false stops the service in both branches.
				// Without meta-data the enabled check is skipped.
				if (appInfo != null && appInfo.metaData != null) {
					boolean enable = appInfo.metaData.getBoolean("PushServiceEnabledDefault", true);
							
					if (!enable) {// 默认不支持分享		
						push_service_enabled = sp.getBoolean("push_service_enabled", false);
						if (!push_service_enabled) {
							result = true;
							break;
						}
					} else {// 默认支持分享
						push_service_enabled = sp.getBoolean("push_service_enabled", true);
						if (!push_service_enabled) {
							result = true;
							break;
						}
					}
				}
				
				
				// 注册广播中找不到第三方应用
				List<ResolveInfo> list = getAllPushApps(context);
				if(list == null ){
					result = true;
					break;
				}
				
				// With at most one receiver there is no peer to yield to, so the service keeps
				// running.
				if (list != null && list.size() <= 1) {
					result = false;
					break;
				}

				for (ResolveInfo ri : list) {

					ApplicationInfo info = null;
					Context ctx = null;
					SharedPreferences temp_sp = null;
					long otherPriority = 0;

					String otherPackageName = ri.activityInfo.packageName;

					if (context.getPackageName().equals(otherPackageName)) {
						continue;
					}

					ctx = context.createPackageContext(otherPackageName, Context.CONTEXT_IGNORE_SECURITY);
					if (ctx == null) {
						continue;
					}

					temp_sp = PreferencesUtil.getPreferences(ctx, "push_service_setting");

					info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
					if (info == null) {
						continue;
					}
					
					
					
					// Disabled peers are skipped, using the same default rule as the local check.
					if(info.metaData != null ){
						boolean enable = info.metaData.getBoolean("PushServiceEnabledDefault", true);
						if (!enable) {// 默认不支持分享		
							push_service_enabled = temp_sp.getBoolean("push_service_enabled", false);
							if (!push_service_enabled) {
								continue;
							}
						} else {// 默认支持分享
							push_service_enabled = temp_sp.getBoolean("push_service_enabled", true);
							if (!push_service_enabled) {
								continue;
							}
						}
					}

					// The peer's priority is read from its cache, or computed with the peer's
					// context when 0, and is not written back.
					otherPriority = temp_sp.getLong("priority", 0);
					if (otherPriority == 0) {
						otherPriority = getPushServicePriority(ctx);
					}

					// 取优先级大的
					if (otherPriority > localPriority) {
						LogUtil.logNative(context,LogUtil.getLogMsg(1,"localPriority=" + localPriority + ";otherPackageName=" + otherPackageName+ ",otherPriority=" + otherPriority));
						
						// A strictly higher peer priority makes this app stop; for example, local
						// 11 against peer 21 returns true.
						result = true;
						break;
					} else if (otherPriority == localPriority){
						
						// On equal priority the larger String hash of the package name wins, so
						// every app reaches the same winner no matter which one runs the check.
						int otherHashCode = otherPackageName.hashCode();
						if( otherHashCode > localHashCode){
							LogUtil.logNative(context,LogUtil.getLogMsg(1,"localPriority=" + localPriority + ";otherPackageName=" + otherPackageName+ ",otherPriority=" + otherPriority));
							
							result = true;
							break;
						}else if(otherHashCode == localHashCode){
							
							// When the full-name hashes also match, the names are split on dots
							// and segments are compared from the last one backwards. For example,
							// com.a.x against org.b.y compares x with y first. The first unequal
							// segment decides, and only as many segments as the shorter name has
							// are compared.
							String otherPackageArr[] = otherPackageName.split("\\.");
							String localPackageArr[] = context.getPackageName().split("\\.");
							
							int length = otherPackageArr.length < localPackageArr.length ? otherPackageArr.length : localPackageArr.length;
							
							for(int i=0 ; i<length ; i++){
								int compare = PushSDKUtil.compareHashCode(otherPackageArr[otherPackageArr.length-i-1], localPackageArr[localPackageArr.length-1-i]);
								if(compare == 1){
									//表示otherPackageArr 要大，终止循环
									result = true;
									break;
								}else if(compare != 0){
									//otherPackageArr 要小，终止循环
									break;
								}
							}
							
							// The segment loop's break only leaves that inner loop, so this break
							// ends the peer loop once a peer has won.
							if(result){
								break;
							}
							
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any error counts as a reason to stop.
				result = true;
			}
		} while (false);

		return result;
	}
	
	public static long getPushServicePriority(Context context) {
		// Gives 0 for a null context and -1 when the config check fails. Such an app ranks below
		// any correctly configured one, which normally scores 1 or more.
		long priority = 0;
		do {
			
			if (context == null) {
				break;
			}
			
			if(checkAppConfig(context)){
				priority = calculatePriority(context);
			}else{
				priority = -1;
			}
		}while(false);
		return priority;
	}

	private static long calculatePriority(Context context) {
		// Starts at 1, adds ten times the SdkVersion float meta-data cut to a long, and adds 1
		// more for a system app. For example, SdkVersion 1.5 on a non-system app gives 1 + 15 =
		// 16, and a missing key adds 0.
		long priority = 1;
		do {

			if (context == null) {
				break;
			}

			try {

				String localPackageName = context.getPackageName();
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(localPackageName,PackageManager.GET_META_DATA);
				if (info.metaData != null) {
					float sdkVersion = info.metaData.getFloat("SdkVersion");
					priority += (long) (10 * sdkVersion);
				}

				if (isSystemApp(context, localPackageName)) {// 系统应用
					priority += 1;
				}

			} catch (Exception e) {
				// Whatever was added before the failure is kept in the returned value.
				LogUtil.logNative(context,LogUtil.getLogMsg(0,"PushSDKUtil.calculatePriority()_is_error!!!"));
				e.printStackTrace();
			}

		} while (false);
		return priority;

	}

	private static boolean isSystemApp(Context context, String packageName) {
		boolean result = false;
		do {

			if (context == null || TextUtils.isEmpty(packageName)) {
				break;
			}

			try {
				ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
				// FLAG_SYSTEM is set for apps installed in the system image.
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

		} while (false);
		return result;
	}
	
	public static boolean checkAppConfig(Context context){
		
		// Passes only when the permission, action and service checks all succeed. They run in that
		// order and stop at the first failure.
		boolean result = false;
		
		LogUtil.log4Console("SogouPush", "checkAppConfig");
		
		do {
			
			if(context == null){
				break;
			}
			
			//检查权限配置情况
			if(!checkAppPermission(context)){
				LogUtil.log4Console("SogouPush", "checkAppPermission fail!!!");
				break;
			}
			
			//检查action配置情况
			if(!checkAppAction(context)){
				LogUtil.log4Console("SogouPush", "checkAppAction fail!!!");
				break;
			}
			
			//检查service配置情况
			if(!checkAppService(context)){
				LogUtil.log4Console("SogouPush", "checkAppService fail!!!");
				break;
			}
			
			result = true;
			
		} while (false);
		return result;
	}
	
	private static boolean checkAppPermission(Context context){
		
		boolean result = false;
		do{
			if(context == null){
				break;
			}

			try {
				
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
				String[] arrayPermission = pi.requestedPermissions;
				// A manifest that requests no permissions fails. Otherwise each required
				// permission must appear in the requested list, compared without regard to case.
				if (arrayPermission != null) {
					for(int i=0 ; i<permissions.length; i++){
						LogUtil.log4Console("SogouPush", "permission:" + permissions[i] + " check");
						if(!isPermissionInArr(permissions[i], arrayPermission)){
							LogUtil.log4Console("SogouPush", "permission:" + permissions[i] + " check fail!!!");
							return result; 
						}
					}
				}else{
					break;
				}
			} catch (Exception e) {
				break;
			}
			
			result = true;
			break;
		}while(false);
		
		return result;
	}
	
	private static boolean checkAppAction(Context context){
		
		// Rejects only a null context; any non-null context passes.
		boolean result = true;
		
		do {
			if(context == null){
				result = false;
				break;
			}
		}while(false);
		return result;
	}
	
	
	private static boolean checkAppService(Context context){
		
		boolean result = false;
		
		do {
			
			if(context == null){
				break;
			}
			
			try {
				// Finds this app's declared service whose class name equals PushService. The check
				// passes only if that entry is both exported and enabled; no service list or a
				// lookup failure fails it.
				ServiceInfo[] servicesInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
				if (servicesInfo != null) {
					
					for(int i=0 ; i<servicesInfo.length ; i++){
						if(PushService.class.getName().equals(servicesInfo[i].name)){
							if(servicesInfo[i].exported && servicesInfo[i].enabled ){
								result = true;
							}
							// Stops at the first matching name, whether or not that entry passed.
							break;
						}else{
							continue;
						}
					}
				}else{
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}while(false);
		return result;
	}
	
	private static boolean isPermissionInArr(String str, String[] arr) {
		boolean result = false;

		// A null array or an empty name never counts as found.
		if (arr == null || TextUtils.isEmpty(str)) {
			return result;
		}

		for (int i = 0; i < arr.length; i++) {
			if (str.equalsIgnoreCase(arr[i])) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * str1的hashcode大，返回1；hashcode相等返回0，str1的hashcode小，返回-1
	 */
	private static int compareHashCode(String str1,String str2){
		int result = -1;
		do {
			if(str1 == null){
				//str1 为null，返回-1
				break;
			}else if(str2 == null){
				//str1 不为null，但str2为null，返回1
				result = 1;
				break;
			}
			
			// Hash codes are compared as signed ints, so a negative hash ranks below any positive
			// one.
			int hashcode1 = str1.hashCode();
			int hashcode2 = str2.hashCode();
			
			if(hashcode1 > hashcode2){
				result = 1;
				break;
			}else if(hashcode1 == hashcode2){
				//hashcode一样，返回0
				result = 0;
				break;
			}else{
				break;
			}
		} while (false);
		
		return result;
	}
	
	
}
