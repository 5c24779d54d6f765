/*
 * Receives push events as service start commands and passes them on to the hosting app.
 * dealMessage reads the intent action and sends it to one handler. The click, bind and payload
 * handlers build a new intent in this app's package and hand it to sendIntentToGameSDK. That
 * method starts the game SDK service if it is installed and otherwise broadcasts. Clicks are
 * handled before the push-enabled check, so they still get through after push is turned off; any
 * other action stops the service when push is off.
 */
package com.evrovan.udp.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrovan.udp.push.db.MessageIdManager;
import com.evrovan.udp.push.notification.SGNotificationManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SGPushMessageService extends Service {
	/**
	 * Class name of the receiving service. sendIntentToGameSDK looks it up in the target package
	 * before starting it.
	 */
	private static final String GAME_SDK_SERVER = "com.evrovan.singlegame.sdk.push.PushReceiveService";
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		// Every start command is handled on the main thread before returning. A failing handler
		// cannot crash the service because dealMessage catches all exceptions.
		dealMessage(this, intent);
		LogUtil.log4Console("SogouPush", "SGPushMessageService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void dealMessage(Context context,Intent intent){
		if(context == null || intent == null){
			return;
		}
		try{
			String action = intent.getAction();
			//点击在推送开关检查之前处理
			if("com.evrovan.pushservice.action.notification.CLICK".equals(action)){
				dealCommonMsgClick(context, intent);
			}
			
			// When push is disabled the service stops itself, and show, payload, bind and
			// connection events are dropped.
			if (!Utils.isPushEnable(context)){
				stopSelf();
				return;
			}
			
			if("com.evrovan.pushservice.action.notification.SHOW".equals(action)){
				dealCommonMsgReceive(context, intent);
			}
			else if("com.evrovan.pushservice.action.message.RECEIVE".equals(action)){
				dealPayloadMsgReceive(context, intent);
			}
			else if("com.evrovan.pushservice.action.bind.RECEIVE".equals(action)){
				dealPushBind(context,intent);
			}
			else if("com.evrovan.pushservice.action.pushstate.conn".equals(action)){
				dealPushConn(context, true);
			}
			else if("com.evrovan.pushservice.action.pushstate.unconn".equals(action)){
				dealPushConn(context, false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an action with no target package, so every receiver registered for it gets the
	 * broadcast. isConn only chooses between the conn and unconn action strings.
	 */
	private void dealPushConn(Context context,boolean isConn){
		if(context != null){
			Intent intent = new Intent();
			if(isConn){
				intent.setAction("com.evrovan.pushservice.action.pushstate.conn");
			}else{
				intent.setAction("com.evrovan.pushservice.action.pushstate.unconn");
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				// setFlags replaces any flags already set. This one lets the broadcast reach apps
				// in the stopped state, and it exists only from API 12 on.
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Stores the bind result before passing it on, so the preferences hold the new client id by
	 * the time the game SDK receives clientid and msg.
	 */
	private void dealPushBind(Context context,Intent intent){
		if(context==null || intent==null){
			return;
		}
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag1"));
		PreferencesUtil.setSDKVersion(context, "4.0");
		PreferencesUtil.setPriority(context, PushSDKUtil.getPushServicePriority(context));
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag2"));
		// getExtras returns null when the intent has no extras. The getString call below then
		// throws, and dealMessage catches the exception.
		Bundle bundle = intent.getExtras();
		String clientId = bundle.getString("clientid");
		PreferencesUtil.setClientId(context, clientId);
		String msg = bundle.getString("msg");
		Intent intentBind = new Intent("com.evrovan.pushservice.action.bind.RECEIVE");
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag3"));
		intentBind.setPackage(context.getPackageName());
		intentBind.putExtra("clientid", clientId);
		intentBind.putExtra("msg", msg);
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag4"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag5"));
			intentBind.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag6"));
		sendIntentToGameSDK(context, intentBind);
	}
	
	
	/**
	 * 处理透传消息
	 * @param context
	 * @param intent
	 */
	private void dealPayloadMsgReceive(Context context,Intent intent){
		if(context == null || intent == null){
			return;
		}
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag1"));
		
		Bundle bundle = intent.getExtras();
		String payload = bundle.getString("payload");
		String msgId = bundle.getString("message_id");
		String sendTimes = bundle.getString("send_times");
		// checkMsg decides from the id and send count whether this delivery goes on. When it
		// returns false, the payload is dropped without any further work.
		boolean needShow = MessageIdManager.getInstance(this).checkMsg(msgId, sendTimes);
		if(!needShow){
			return;
		}
		String appId = bundle.getString("app_id");
		// send_times is only used for the check above and is not copied into the forwarded intent.
		Intent intentShow = new Intent("com.evrovan.pushservice.action.message.RECEIVE");
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag2"));
		intentShow.setPackage(context.getPackageName());
		intentShow.putExtra("payload", payload);
		intentShow.putExtra("app_id", appId);
		intentShow.putExtra("message_id", msgId);
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag3"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag4"));
			intentShow.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag5"));
		sendIntentToGameSDK(context, intentShow);
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag6"));
	}
	
	/**
	 * 展示消息
	 * @param context
	 * @param intent
	 */
	private void dealCommonMsgReceive(Context context,Intent intent){
		// A disabled display setting drops the notification silently.
		if(context != null && intent != null){
			if (PreferencesUtil.getNotificationDisplayStatus(context)) {
				SGNotificationManager.getInstance().init(context, intent);
				// showNotification takes no arguments, so it uses whatever init just loaded from
				// this intent. The two calls must stay in this order.
				SGNotificationManager.getInstance().showNotification();
			}
		}
	}
	
	/**
	 * 处理点击消息
	 * @param context
	 * @param intent
	 */
	private void dealCommonMsgClick(Context context,Intent intent){
		// Forwards the click to the game SDK, acknowledges it to PushService in the listed
		// packages, removes the notification, and then opens the URL or launches the app.
		if(context == null || intent == null){
			return;
		}
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag1"));
		
		String appid = intent.getStringExtra("app_id");
		String messageId = intent.getStringExtra("message_id");
		String messageKey = intent.getStringExtra("message_key");
		String url = intent.getStringExtra("url");
		String payload = intent.getStringExtra("payload");
		String title = intent.getStringExtra("title");
		String text = intent.getStringExtra("text");

		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag2"));
		
		Intent intentClick = new Intent("com.evrovan.pushservice.action.message.CLICK");
		
		intentClick.setPackage(context.getPackageName());
		intentClick.putExtra("message_id", messageId);
		intentClick.putExtra("app_id", appid);
		intentClick.putExtra("payload", payload);
		
		intentClick.putExtra("url", url);
		intentClick.putExtra("title", title);
		intentClick.putExtra("text", text);
		String iconUrl = intent.getStringExtra("icon_url");
		intentClick.putExtra("icon_url", iconUrl);
		
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag3"));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag4"));
			intentClick.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag5"));
		sendIntentToGameSDK(context, intentClick);
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag6"));
		
        // The acknowledgement carries only app_id and message_id. It is sent as an explicit
        // service start, not as a broadcast.
        Intent it = new Intent("com.evrovan.pushservice.action.notification.CLICK_ACK");
        it.putExtra("app_id", appid);
        it.putExtra("message_id", messageId);
        
       
        LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag7"));
        
        ArrayList<String> servicePackageList = Utils.getHighestServiceInfo(context);
        
        LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag8"));
        
        if(servicePackageList != null){
        	LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag9"));
        	for (int index = 0; index < servicePackageList.size(); index++) {
        		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag10"));
				// The same intent is reused and only its component changes. Each package in the
				// list gets a start of its own PushService class.
				it.setComponent(new ComponentName(servicePackageList.get(index), PushService.class.getName()));
				context.startService(it);
			}
            
        	LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag11"));
        }
        
        LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag12"));
        
        //消除通知
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled by tag (this package name) and by id (message_key read as
		// an int). A missing or non-numeric key throws here, which skips the URL and app launch
		// below.
		notifyMgr.cancel(context.getPackageName(), Integer.parseInt(messageKey));
		
		LogUtil.logNative(this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag13"));
		
        if (!TextUtils.isEmpty(url)){
            if (!url.startsWith("http://") && !url.startsWith("https://"))
              url = "http://" + url;
            Intent intentView = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // This service has no activity task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intentView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intentView, 1);
            // The activity is started only when at least one activity resolves. This prevents an
            // ActivityNotFoundException when no viewer is installed.
            if ((apps != null) && (apps.size() > 0))
              context.startActivity(intentView);
        }
        else {
          startApp(context);
        }
	}

	/**
	 * Launches the app's main activity only when the app appears to have no click handler of its
	 * own. The service ending in .push.PushReceiveService counts as one, and so does any receiver
	 * in this package for the message CLICK action.
	 */
	private void startApp(Context context) {
		boolean isMyReceiver = false;
		try {
			// getServiceInfo throws when the service does not exist. The receiver query in the
			// catch therefore runs only in that case.
			context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(),
					context.getPackageName() + ".push.PushReceiveService"), PackageManager.GET_META_DATA);
			isMyReceiver = true;
		} catch (Exception e) {
			Intent intent = new Intent("com.evrovan.pushservice.action.message.CLICK");
			List<ResolveInfo> resolverList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
			if ((resolverList != null) && (resolverList.size() > 0)) {
				Iterator<ResolveInfo> iterator = resolverList.iterator();
				while (iterator.hasNext()) {
					ResolveInfo ri = iterator.next();
					String pkName = ri.activityInfo.packageName;
					// Only receivers in this app's own package count. A receiver for the same
					// action in another app does not stop the launch.
					if (context.getPackageName().equals(pkName)) {
						isMyReceiver = true;
					}
				}
			}
		}

		if (!isMyReceiver) {
			Intent it = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// getLaunchIntentForPackage returns null when the app has no launcher activity. In
			// that case the click ends here.
			if (it != null) {
				context.startActivity(it);
			}
		}
	}
	
	private void sendToGameSDK(Context context,Intent intent){//目前没有用到
	}
	
	private void putBroadcastExtra(Intent toIntent,Intent fromIntent,String extraName){
		if(toIntent == null || fromIntent == null){
			return;
		}
		if(fromIntent.hasExtra(extraName)){
			toIntent.putExtra(extraName, fromIntent.getStringExtra(extraName));
		}
	}
	
	private void sendIntent(Context context,Intent intent){
		if(intent == null || context == null){
			return;
		}
		if(intent.getPackage() == null){
			LogUtil.logNative(context, "SGPushMessageService.sendIntent.1");
			context.sendBroadcast(intent);
		}else{
			try {
				LogUtil.logNative(context, "SGPushMessageService.sendIntent.2");
				context.getPackageManager().getServiceInfo(new ComponentName(intent.getPackage(), intent.getPackage() + ".push.PushReceiveService"), PackageManager.GET_META_DATA);
				LogUtil.logNative(context, "SGPushMessageService.sendIntent.3");
				intent.setClassName(context, intent.getPackage() + ".push.PushReceiveService");
				context.startService(intent);
			} catch (Exception e) { 
				LogUtil.logNative(context, "SGPushMessageService.sendIntent.4");
				context.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Uses the explicit service when the target package has GAME_SDK_SERVER and falls back to a
	 * broadcast when it does not. An intent with no package is always broadcast.
	 */
	private void sendIntentToGameSDK(Context context,Intent intent){
		if(intent == null || context == null){
			return;
		}
		if(intent.getPackage() == null){
			LogUtil.logNative(context, "SGPushMessageService.sendIntentToGameSDK.1");
			context.sendBroadcast(intent);
		}else{
			try {
				LogUtil.logNative(context, "SGPushMessageService.sendIntentToGameSDK.2");
				// The lookup checks the intent's package, while setClassName below uses this
				// context's package. The callers always set the package to
				// context.getPackageName(), so both refer to the same app.
				context.getPackageManager().getServiceInfo(new ComponentName(intent.getPackage(), GAME_SDK_SERVER), PackageManager.GET_META_DATA);
				LogUtil.logNative(context, "SGPushMessageService.sendIntentToGameSDK.3");
				intent.setClassName(context, GAME_SDK_SERVER);
				context.startService(intent);
			} catch (Exception e) { 
				LogUtil.logNative(context, "SGPushMessageService.sendIntentToGameSDK.4");
				context.sendBroadcast(intent);
			}
		}
	}
	
	private String parseItem(JSONObject payload, String paramName)
	  {
	    String paramValue = "";
	    if ((payload == null) || (paramName == null))
	      return paramValue;
	    try
	    {
	      if (!payload.isNull(paramName))
	        paramValue = payload.get(paramName).toString();
	    }
	    catch (JSONException e)
	    {
	      e.printStackTrace();
	    }
	    return paramValue;
	  }
}
