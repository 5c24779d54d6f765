/*
 * Static helpers that let several apps sharing the push service decide which one should run it,
 * mostly by reading each candidate package's "push_service_setting" preferences through a package
 * context created with CONTEXT_IGNORE_SECURITY. getServiceInfo finds running processes whose name
 * contains "push_service" and whose app declares the appid, appkey and SdkVersion metadata.
 * getPushServicePackage and isPushConnected walk that list looking for a stored is_connected flag.
 * getHighestServiceInfo instead walks every receiver of the push METHOD action, ranks them by
 * stored priority and uses pushIsDisable to skip disabled ones. The other methods read enable
 * flags, the home launcher, the top task and a text dump of each candidate's settings, and no
 * state is kept between calls.
 */
package com.evrovan.udp.push.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.udp.push.common.CommonInfo;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * 判断某个字符串是否为空或者为空字符串.
     */
    public static boolean isEmpty(String str) {
        // Null is checked first so trim is never called on it, and trimming means a string of only
        // spaces, such as "  ", also counts as empty.
        if (str == null || str.trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测SDK版本的格式是否正确.
     */
    public static boolean checkSdkVersionFormat(String sdkVersion) {
        if (sdkVersion == null)
            return false;

        // The regex "\\." is needed because a bare "." would match every character and split the
        // string into nothing useful.
        String[] versionSegments = sdkVersion.split("\\.");
        // Only the exact string "4.0" passes: "4.1" also splits into two segments but fails the
        // equals check, and "4" fails the length check.
        if (versionSegments == null || versionSegments.length != 2 || !"4.0".equals(sdkVersion))
            return false;

        return true;
    }
    
    
    /**
     * 获取状态为“在线”的Push包名
     * 
     * @param context
     * @return String
     */
    public static String getPushServicePackage(Context context) {

        // An empty string, not null, comes back when the context is null, no candidate is running,
        // none is connected, or any step throws.
        String packageName = "";
        
        if (context != null) {

            try {

                // Candidates arrive in the order getRunningServices reported them, so when two are
                // connected the one listed earlier is returned.
                List<String> appList = getServiceInfo(context);
                if (appList == null || appList.size() == 0) {
                    return packageName;
                }

                for (int i = 0; i < appList.size(); i++) {
                    // A context for the other package is needed so that package's own
                    // push_service_setting file is read rather than this app's.
                    Context contextPkg = context.createPackageContext(appList.get(i),
                            Context.CONTEXT_IGNORE_SECURITY);
                    if (contextPkg != null) {

                        SharedPreferences mSp = PreferencesUtil
                                .getPreferences(contextPkg, appList.get(i),
                                        "push_service_setting");
                        // A package that never stored is_connected reads as false and is passed
                        // over.
                        boolean bIsConneced = mSp.getBoolean(
                                "is_connected", false);
                        
                        if (bIsConneced) { // on_line
                            
                            packageName = appList.get(i);
                            // The scan stops at the first connected package.
                            break;
                        }
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return packageName;
    }
    
    /**
     * 获取Push Service是否启用
     *
     * @param context
     * @return boolean, true: 启用 false: 不启用
     */
    public static boolean isPushEnable(Context context) {

        // Starts as enabled, so when the app info cannot be read or has no metadata the user
        // setting is never consulted and true is returned.
        boolean bEnable = true;
        // 获取用户配置
        SharedPreferences setting = PreferencesUtil.getPreferences(context,
                "push_service_setting");
        // 获取默认配置文件信息，若无，默认允许
        PackageManager package_manager = context.getPackageManager();
        String pkgName = context.getApplicationContext().getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = package_manager.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With metadata present, the manifest flag PushServiceEnabledDefault only chooses the
        // fallback for the stored push_service_enabled value: flag false and nothing stored gives
        // false, flag absent or true and nothing stored gives true, and a stored value wins in
        // both branches.
        if (appInfo != null && appInfo.metaData != null) {
            boolean default_enable_state = appInfo.metaData.getBoolean(
                    "PushServiceEnabledDefault", true);

            // 如果当前默认配置文件中状态为false
            if (!default_enable_state) {
                // 获取用户配置文件信息，若无， 默认不允许
                bEnable = setting.getBoolean("push_service_enabled", false);
            } else { // 反之，默认配置文件中状态为true
                bEnable = setting
                        .getBoolean("push_service_enabled", true);
            }
        }
        return bEnable;
    }
    
    /**
     * 获取系统默认init的launcher应用的包名.
     * 
     * @param context
     *            : 组件的上下文.
     * @return String, packageName. return;
     */
    public static String getLauncherPackageName(Context context) {
        
        // Returns an empty string for a null context, when nothing resolves, or when the match
        // belongs to the "android" package.
        String packageName = "";
        if (context == null) {
            return packageName;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        
        // Flags 0 asks for the single best match of the home intent, which is the default launcher
        // when the user has picked one.
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res != null && res.activityInfo != null) {
            packageName = res.activityInfo.packageName;
            // When no default home app is chosen, resolveActivity returns the system chooser from
            // the "android" package; that is not a launcher, so it maps to an empty string.
            if ("android".equals(packageName)) {
                packageName = "";
            }
        }
        
        return packageName;
    }
    
    /**
     * 判断当前是否有Push Service运行
     * @param context
     * @return boolean, true: 有Push在线 false: 当前没有Push在线
     */
    public static boolean isPushConnected (Context context) {
        
        // Same scan as getPushServicePackage, but it reports only whether some candidate is
        // connected and logs each package it inspects.
        boolean connected = false;
        if (context == null) {
            return connected;
        }

        try {
            List<String> appList = getServiceInfo(context);
            if (appList == null || appList.size() == 0) {
                return connected;
            }

            for (int i = 0; i < appList.size(); i++) {
                Context contextPkg = context.createPackageContext(appList.get(i),
                        Context.CONTEXT_IGNORE_SECURITY);
                if (contextPkg != null) {

                    SharedPreferences mSp = PreferencesUtil
                            .getPreferences(contextPkg, appList.get(i),
                                    "push_service_setting");
                    boolean bIsConneced = mSp.getBoolean(
                            "is_connected", false);
                    // The log line is written before the check, so the log shows every candidate
                    // up to and including the first connected one.
                    LogUtil.logNative(context, LogUtil.getLogMsg(2, "isPushConnected()---exist---" + appList.get(i) + "--isCon--" + bIsConneced));
                    if (bIsConneced) { // on_line
                        
                        connected = true;
                        break;
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return connected;
    }
    
    
    /**
     * 根据Push Service的优先级高低获取当前应该启动的包名, 如果存在两个或两个以上优先级相同,则按照包名哈希值高低得出,
     * Package hashcode较大者,优先级高. 优先级为默认值0的包全部加入返回列表.
     * 
     * @param context
     *            : the context.
     * @return ArrayList<String>
     */
    public static ArrayList<String> getHighestServiceInfo(Context context) {

        // The result holds every package whose stored priority is 0, plus at most one package with
        // the best non-zero priority.
        ArrayList<String> appList = new ArrayList<String>();

        if (context == null) {
            return appList;
        }

        String sServicePackName = "";

        // 初始值-2，低于任何已设置的优先级
        long hightestPriority = -2;
        // Candidates are every installed receiver of this action, running or not, unlike
        // getServiceInfo which sees only running processes.
        Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm
                .queryBroadcastReceivers(intent, 0);
        if (resolveInfo == null) {
            return appList;
        }

        try {

            for (int i = 0; i < resolveInfo.size(); i++) {

                String packetName = resolveInfo.get(i).activityInfo.packageName;
                LogUtil.log4Console("SogouPush", "packetName:" + packetName);
                Context contextPkg = context
                        .createPackageContext(
                                packetName,
                                Context.CONTEXT_IGNORE_SECURITY);
                if (contextPkg != null) {

                    // 当前包Push service的优先级
                    SharedPreferences mSp = PreferencesUtil
                            .getPreferences(contextPkg, packetName,
                                    "push_service_setting");
                    // A missing priority key reads as 0, so packages that never stored one land in
                    // the default list.
                    long otherPriority = mSp
                            .getLong("priority", 0);
                    if (otherPriority == 0) { // 如果为默认优化级

                        // Packages at priority 0 are added here before any enabled check, so a
                        // disabled one still ends up in the result.
                        appList.add(packetName);

                    } else {

                        LogUtil.log4Console("SogouPush", "otherPriority:"
                                + otherPriority);

                        // 如果push service可用
                        if (!pushIsDisable(contextPkg, mSp)) {

                            // 当前Push Service的优化级大于已知优先级
                            if (otherPriority > hightestPriority) {

                                // With priorities 3 then 7 among enabled packages, 3 beats -2 and
                                // is picked, then 7 beats 3 and replaces it.
                                sServicePackName = packetName;
                                hightestPriority = otherPriority; // 记录当前最高优先级
                            } else {
                                // 当前Push
                                // Service的优化级等于已知优先级，则继续比较其包名哈希值
                                if (otherPriority == hightestPriority) {

                                    // 获取当前push service的包名的哈希值
                                    int tmppackageHashCode = packetName.hashCode();
                                    // Ties on priority go to the larger String.hashCode; with two
                                    // packages both at priority 5, the one whose name hashes
                                    // higher replaces the current pick and the other is ignored.
                                    if (tmppackageHashCode > sServicePackName.hashCode()) {

                                        sServicePackName = packetName;
                                        hightestPriority = otherPriority; // 记录当前最高优先级
                                        
                                    } else {
                                        // 包哈希值相同
                                        if (tmppackageHashCode == sServicePackName.hashCode()) {

                                            // 分别以“.”分割包名为String数组
                                            String[] tmpPackArray = packetName.split("\\.");
                                            String[] highestPackArray = sServicePackName
                                                    .split("\\.");

                                            int maxlength = tmpPackArray.length >= highestPackArray.length ?
                                                            tmpPackArray.length : highestPackArray.length;

                                            // Segments are walked from the last one backwards: a
                                            // segment with a higher hash makes this package the
                                            // pick and the walk goes on, an equal hash moves to
                                            // the next segment, and a lower hash stops the walk.
                                            for (int count = 0; count < maxlength; ++count) {

                                                int compareResult = compareHashCode(
                                                        tmpPackArray[tmpPackArray.length - count - 1],
                                                                    highestPackArray[highestPackArray.length - count - 1]);

                                                if (compareResult == 1) {

                                                    sServicePackName = packetName;
                                                    hightestPriority = otherPriority;// 记录当前最高优先级
                                                    
                                                } else if (compareResult != 0){

                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan early, but whatever was collected so far is still
            // returned.
            e.printStackTrace();
        }
        
        // If the top-ranked name is already in the list it is returned as is, so no name appears
        // twice from this step.
        for (int i = 0;i < appList.size(); ++i) {
            if (sServicePackName.equals(appList.get(i))) {
                return appList;
            }
        }
        // Nothing is appended when no non-zero priority package was picked, since sServicePackName
        // then still holds its empty start value.
        if(!TextUtils.isEmpty(sServicePackName)) {
            appList.add(sServicePackName);
        }          
        
        return appList;
    }
    
    /**
     * 比较两个包名的哈希码的大小，默认进行非空判断.
     * 
     * @param tString
     * @param otherString
     * @return if tString is null, return -1; else if otherString is null, return
     *         1; else if tString.hashCode is more than otherString, return 1;
     *         else if tString.hashCode is equals to otherString, return 0; else
     *         return -1;
     */
    private static int compareHashCode(String tString, String otherString) {
        
        // Starting at -1 means a null tString, or a smaller hash, needs no branch of its own;
        // compareHashCode("b", "a") compares 98 with 97 and returns 1.
        int result = -1;
        if (tString != null) {
            if (otherString == null) { // 如果otherString为null,默认tString大
                result = 1;
            } else {
                int t = tString.hashCode();
                int o = otherString.hashCode();
                
                if (t > o) { // tString hash值比较大
                    result = 1;
                } else if (t == o) { // 哈希值相等，则认定为默认值0
                    result = 0;
                }
            }
        }
        return result;
    }
    
    /**
     * 获取push service是否被禁用.
     * 
     * @param context
     *            : the context.
     * @param prefs
     *            : SharedPreferences
     * @return boolean, true: 禁用 false: 可用
     */
    public static boolean pushIsDisable(Context context, SharedPreferences prefs) {

        // Missing input counts as disabled.
        if (context == null || prefs == null) {
            return true;
        }

        try {
            // 获取默认配置文件信息
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (app_info == null) {
                return true;
            }

            Bundle bundle = app_info.metaData;
            // Unlike isPushEnable, missing metadata here means disabled rather than enabled.
            if (bundle == null) {
                return true;
            }
            
            boolean default_enable_state = bundle.getBoolean(
                    "PushServiceEnabledDefault", true);
            // honey_enable follows the same fallback rule as isPushEnable: the manifest flag picks
            // the default and a stored push_service_enabled value overrides it.
            boolean honey_enable;
            // 如果当前默认配置文件中状态为false
            if (!default_enable_state) {
                // 获取用户配置文件信息，若无， 默认不允许
                honey_enable = prefs.getBoolean("push_service_enabled", false);
            } else { // 反之，默认配置文件中状态为true
                honey_enable = prefs.getBoolean("push_service_enabled", true);
            }
            
            return !honey_enable;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while reading the package info counts as not disabled, the opposite of the
            // null cases above.
            return false;
        }
    }
    
    
    /**
     * 获取正在运行push_service进程且带有Push SDK配置的应用包名列表
     * 
     * @param context
     * @return List<String>
     */
    private static List<String> getServiceInfo(Context context) {

        // Every path returns this list, possibly empty, and never null.
        List<String> appList = new ArrayList<String>();
        if (context == null) {
            return appList;
        }

        try {
            
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 100 running services are inspected.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
            if (serviceList != null) {
                for (int i = 0; i < serviceList.size(); i++) {
                    // A process named like "com.example.app:push_service" yields the package
                    // before the colon, here "com.example.app"; a name without a colon is used
                    // whole.
                    if (serviceList.get(i).process.contains("push_service")) {
                        String packageName = serviceList.get(i).process.split(":")[0];
                        try {
                            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(packageName,
                                    PackageManager.GET_META_DATA);
                            if (app_info.metaData != null) {
                                boolean isAppWithPush = false;
                                // All three metadata keys must be present; their values are not
                                // checked.
                                if (app_info.metaData.containsKey("appid") &&
                                        app_info.metaData.containsKey("appkey") &&
                                        app_info.metaData.containsKey("SdkVersion")) {
                                    isAppWithPush = true;
                                }

                                if (isAppWithPush) {
                                    LogUtil.logNative(context, LogUtil.getLogMsg(2, "Utils.getServiceInfo()_sogouApp_has_push!" + packageName));
                                    // A package running several matching services is added once
                                    // for each of them.
                                    appList.add(packageName);
                                } else {
                                    LogUtil.logNative(context, LogUtil.getLogMsg(2, "Utils.getServiceInfo()_thirdApp_has_push!"));
                                }
                            }
                        } catch (Exception e) {
                            // A package that cannot be looked up is logged and skipped, and the
                            // outer loop moves on to the next service.
                            LogUtil.logNative(context, LogUtil.getLogMsg(0, "Utils.getServiceInfo()_is_error!!!"));
                            e.printStackTrace();
                        }
                    }
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return appList;
    }
    
    
    
    /**
     * 判断包名是否为当前launcher应用; 参数无效时返回true
     * 
     * @param context
     * @param pName
     * @return boolean
     */
    public static boolean isLauncherApp(Context context, String pName) {
        
        // Invalid input returns true, so a null context or an unusable name is treated as the
        // launcher; a name must contain at least one dot to be checked.
        boolean bIs = true;
        if ((context == null) || TextUtils.isEmpty(pName) || pName.split("\\.").length < 2) {
            return bIs;
        }
        
        // Uses the launcher name cached in CommonInfo rather than a fresh getLauncherPackageName
        // lookup, so the answer is only as current as that cache, and an empty cached name makes
        // every valid pName false.
        String mLauncherPackageName = CommonInfo.getInstance().getLauncherPackageName();
        bIs = !TextUtils.isEmpty(mLauncherPackageName) && mLauncherPackageName.equals(pName);
        
        return bIs;
    }
    
    
    /**
     * 判断指定包名的应用是否安装了Push
     * 
     * @param context
     * @param pack
     * @return boolean
     */
    public static boolean isInstallPush(Context context, String pack) {
        
        // A package counts as having push only when its exact package name appears among the
        // entries PushSDKUtil.getAllPushApps returns.
        boolean bInstall = false;
        if ((context == null) || TextUtils.isEmpty(pack)) {
            return bInstall;
        }
        
        List<ResolveInfo> pushList = PushSDKUtil.getAllPushApps(context);
        if (pushList != null) {
            
            for (ResolveInfo item : pushList) {
                
                if (pack.equals(item.activityInfo.packageName)) {
                    
                    bInstall = true;
                    break;
                }
            }
        }
        
        return bInstall;
    }
    
    
    
    public static String getRunningAppPackage(Context context) {
        // Null comes back for a null context, a task without a top activity, or any exception
        // during the lookup.
        String runningPackage = null;

        if (context == null) {
            return runningPackage;
        }
        
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the most recent task is asked for, and its top activity names the app in the
            // foreground.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null) {
                // An empty task list makes get(0) throw, which the catch below turns into a null
                // result.
                ActivityManager.RunningTaskInfo currentTask = tasks.get(0);
                ComponentName currentActivity = currentTask.topActivity;
                if (currentActivity != null) {
                    runningPackage = currentActivity.getPackageName();
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return runningPackage;
    }
    
    
    /**
     * 获得所有CONFIG信息，如果存在多个使用,进行分割
     * @param context
     * @return String
     */
    public static String getConfigInfo(Context context) {
        
        // Null is returned for a null context, when no receivers resolve, or when building the
        // dump throws.
        String configInfo = null;
        if (context == null) {
            return configInfo;
        }
        
        try {
            List<String> configList = new ArrayList<String>();
            // Uses the same action as getHighestServiceInfo, so the dump covers the same candidate
            // set, running or not.
            Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfo = pm.queryBroadcastReceivers(intent, 0);
            if (resolveInfo == null) {
                return null;
            }
            for (int i = 0; i < resolveInfo.size(); i++) {
                ResolveInfo next_info = resolveInfo.get(i);
                String packetName = next_info.activityInfo.packageName;
                Context contextPkg = null;
                try {
                    contextPkg = context.createPackageContext(packetName,
                            Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    // A package context that cannot be created is only logged, and the preferences
                    // are then requested with a null context.
                    e.printStackTrace();
                }
                SharedPreferences mSp = PreferencesUtil.getPreferences(contextPkg, packetName,
                "push_service_setting");
                // Each package contributes a header line followed by one "key = value" line per
                // setting, each ending in a newline.
                configList.add("--------" + packetName + "--------\n");
                String strIpPort = "IP = " + mSp.getString("push_server_ip", "") + ":"
                        + mSp.getString("push_server_port", "") + "\n";
                configList.add(strIpPort);
                String strIsConnected = "is_connected = " + mSp.getBoolean("is_connected", false) + "\n";
                configList.add(strIsConnected);
                String strActiveState = "active_enable = " + mSp.getBoolean("active_enable", false) + "\n";
                configList.add(strActiveState);
                String strMapSdkState = "map_sdk_state = " + mSp.getBoolean("map_sdk_state", false) + "\n";
                configList.add(strMapSdkState);
                // Ring and vibrate default to true when absent, while the other flags default to
                // false.
                String strNotiRing = "noti_ring = " + mSp.getBoolean("noti_ring", true) + "\n";
                configList.add(strNotiRing);
                String strNotiVibrate = "noti_vibrate = " + mSp.getBoolean("noti_vibrate", true) + "\n";
                configList.add(strNotiVibrate);
                String strCommlogFlag = "commlog_upload_flag = " + mSp.getBoolean("commlog_upload_flag", false) + "\n";
                configList.add(strCommlogFlag);
                long lastTime = mSp.getLong("last_connect_time", 0);
                // A stored time of 0 is printed as the number 0; any other value is formatted by
                // TimeUtil.getTime.
                String strLastTime = "last_connect_time = " + (lastTime == 0l ? lastTime : TimeUtil.getTime(lastTime)) + "\n";
                configList.add(strLastTime);
                long nextTime = mSp.getLong("next_connext_time", 0);
                String strNextTime = "next_connext_time = " + (nextTime == 0l ? nextTime : TimeUtil.getTime(nextTime)) + "\n";
                configList.add(strNextTime);
                String strWifiNums = "wifi_nums = " + mSp.getInt("wifi_nums", 0) + "\n";
                configList.add(strWifiNums);
                String strMobileNums = "mobile_nums = " + mSp.getInt("mobile_nums", 0) + "\n";
                configList.add(strMobileNums);
                // Priority is printed with the same 0 default that getHighestServiceInfo uses, so
                // a 0 here means the package sits in the default list.
                String strPriority = "priority = " + mSp.getLong("priority", 0l) + "\n";
                configList.add(strPriority);
                long lastReportTime = mSp.getLong("next_lbs_report_time", 0);
                String strLbsReportTime = "next_lbs_report_time = " + (lastReportTime == 0l ? lastReportTime : TimeUtil.getTime(lastReportTime)) + "\n";
                configList.add(strLbsReportTime);
            }
            // List.toString wraps the entries in brackets and joins them with ", ", so two entries
            // "a\n" and "b\n" become "[a\n, b\n]".
            return configList.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configInfo;
    }

}
