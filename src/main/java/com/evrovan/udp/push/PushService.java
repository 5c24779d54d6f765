/*
 * Runs the push SDK inside an Android service and does all of its work one message at a time on a
 * single background looper thread. onCreate builds that thread and its handler, clears the stored
 * connected flag, and installs the exception handler outside debug builds. It then queues one init
 * message, and each later start command is queued behind it together with its intent. Any message
 * whose SDK call returns false stops the service. onDestroy quits the looper, stops the location,
 * activity and connection helpers, and then kills the whole process.
 */
package com.evrovan.udp.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.exception.ExceptionHandler;
import com.evrovan.udp.push.statistics.ActiveManager;
import com.evrovan.udp.push.statistics.LbsManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;

public class PushService extends Service {

	/**
	 * Message codes for mHandler: onCreate sends PushSDK_Init once, and onStartCommand sends
	 * PushSDK_DoOnStart for every start.
	 */
	public static final int PushSDK_Init = 1;
	public static final int PushSDK_DoOnStart = 2;
	
	public HandlerThread mHandlerThread;
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// One looper thread keeps init and doOnStart off the main thread and runs them in send
		// order, so no start command is handled before the init queued at the end of onCreate.
		mHandlerThread = new HandlerThread("MyHandlerThread");
		mHandlerThread.start();
		
		mHandler = new Handler(mHandlerThread.getLooper()){
		
			@Override
			public void handleMessage(Message msg) {
				
				if (msg != null) {
					switch (msg.what) {
					case PushSDK_Init:
						try {
							boolean init = PushSDK.getInstantce(
									getApplicationContext()).init();
							
							LogUtil.log4Console("SogouPush",
									"PushSDK_Init " + init);
							
							// A false result from init stops this service, which leads to
							// onDestroy and the process kill there.
							if (!init) {
								Intent serviceIntent = new Intent(
										getApplicationContext(),
										PushService.class);
								getApplicationContext().stopService(
										serviceIntent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case PushSDK_DoOnStart:
						try {
							// The intent may be null when a sticky service is recreated, so the
							// extras below are read only after a null check; doOnStart receives
							// the intent as it is.
							Intent intent = (Intent) msg.obj;
							boolean init = PushSDK.getInstantce(
									getApplicationContext()).doOnStart(intent);
							
							String method = null;
							String action = null;
							String packageName = null;
							if (intent != null) {
								method = intent.getStringExtra("method");
								action = intent.getAction();
								packageName = intent.getStringExtra("package");
							}
							
							LogUtil.log4Console("SogouPush",
									"PushSDK doOnStart "
											+ init +",action:" + action + ",method:" + method
											+ ",packageName:" + packageName);
							
							if (!init) {
								Intent serviceIntent = new Intent(
										getApplicationContext(),
										PushService.class);
								getApplicationContext().stopService(
										serviceIntent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		};
		
		CommonInfo.getInstance().init(this);
		
		SharedPreferences serviceState = PreferencesUtil
				.getPreferences(
						getApplicationContext(),
						"push_service_setting");
		
		// commit writes synchronously, so the flag already reads false when the first queued
		// message runs.
		serviceState.edit()
		.putBoolean("is_connected", false).commit();
		
		if(!Constants.DEBUG){
			final ExceptionHandler exceptionHandler = ExceptionHandler.getInstance(this);
			if (!exceptionHandler.isInited()) {
				exceptionHandler.init();
			}
		}
		
		LogUtil.log4Console("SogouPush", "PushService onCreate");
		
		// Sent last so that CommonInfo and the preferences are set up before the handler thread
		// runs init.
		Message msg = new Message();
		msg.what = PushSDK_Init;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Message msg = new Message();
		msg.what = PushSDK_DoOnStart;
		msg.obj = intent;
		
		mHandler.sendMessage(msg);
		
		// START_STICKY asks the system to recreate the service after its process dies, possibly
		// calling this method again with a null intent.
		return START_STICKY;
	}
	
	/**
	 * Drops any init and start messages still pending, then quits the looper so the handler thread
	 * ends.
	 */
	public void recycleHandler(){
		if (mHandler != null) {
			mHandler.removeMessages(PushSDK_Init);
			mHandler.removeMessages(PushSDK_DoOnStart);
		}
		mHandlerThread.getLooper().quit();
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		try {
			LogUtil.log4Console("SogouPush", "PushService onDestroy");
			recycleHandler();
			LbsManager.getInstance().stop(false);
			ActiveManager.getInstance(this).onStop(false);
			ConnectionManager.getInstantce(this).recycleHandler();
			// Ends the whole process once the helpers are stopped; an exception in any step above
			// skips the remaining steps, including this one, and is only printed.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	
}
