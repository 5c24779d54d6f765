/*
 * Builds a tracking hit for a fixed pv.gif URL carrying an event code (pcode) and module, plus
 * optional op, tag, error text and custom parameters, followed by game, user, network and device
 * identifiers. Each constructor only stores its own subset of fields. prepareRequestOther reads
 * all of them, skipping op and tag when empty and error or custom parameters when null, so the
 * constructor chosen decides which optional keys appear. parseData returns null, so the response
 * is never interpreted. Constructors without an HttpCallback pass null to the base.
 */
package com.evrovan.singlegame.sdk.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.UserInfo;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Logger;
import com.evrovan.wan.common.net.BaseStringTransaction;
import com.evrovan.wan.common.net.HttpCallback;
import com.evrovan.wan.common.net.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class PvTranscation extends BaseStringTransaction {

	private static final String TAG = "PvTranscation";
	private String pcode;
	private String module;
	private String op;
	private String tag;
	private String error;
	private Map<String, String> adParams;
	
	private Context ctx;

	/**
	 * Only this constructor sets op and tag. It leaves error and adParams null and writes no debug
	 * log.
	 */
	public PvTranscation(Context ctx, String pcode, String module, String op,String tag) {
		super(null);		
		this.ctx = ctx;
		this.pcode = pcode;
		this.module = module;
		this.op = op;
		this.tag = tag;
	}
	
	/**
	 * 打点
	 * @param ctx
	 */
	public PvTranscation(HttpCallback callback,Context ctx, String pcode, String module) {
		super(callback);
		this.ctx = ctx;
		this.module = module;
		this.pcode = pcode;
		Logger.d(TAG, "DAS:" + pcode + " " + module);
	}
	
	/**
	 * 打点
	 * @param ctx
	 */
	public PvTranscation(Context ctx, String pcode, String module) {
		super(null);
		this.ctx = ctx;
		this.module = module;
		this.pcode = pcode;
		Logger.d(TAG, "DAS:" + pcode + " " + module);
	}	
	
	/**
	 * 打点（带错误信息）
	 * 
	 * @param ctx
	 */
	public PvTranscation(Context ctx, String pcode, String module, String error) {
		super(null);
		this.ctx = ctx;
		this.module = module;
		this.pcode = pcode;
		this.error = error;
		Logger.d(TAG, "DAS:" + pcode + " " + module);
	}
	
	/**
	 * 打点,支持自定义参数
	 * 
	 * @param ctx
	 * @param pcode
	 * @param module
	 * @param error
	 * @param params
	 *            自定义参数
	 */
	public PvTranscation(Context ctx,String pcode,String module,String error,Map<String, String> params) {
		super(null);
		this.ctx = ctx;
		this.module = module;
		this.pcode = pcode;
		this.error = error;
		// The map is held by reference and only read in prepareRequestOther, so entries the caller
		// changes before then are what gets sent.
		this.adParams = params;
		Logger.d(TAG, "DAS:" + pcode + " " + module);
	}
	
	/**
	 * 打点（带错误信息）
	 * 
	 * @param ctx
	 */
	public PvTranscation(HttpCallback callback,Context ctx, String pcode, String module, String error) {
		super(callback);
		this.ctx = ctx;
		this.module = module;
		this.pcode = pcode;
		this.error = error;
		Logger.d(TAG, "DAS:" + pcode + " " + module + "error:" + error);
	}
	
	/**
	 * 打点（带自定义参数）
	 * 
	 * @param ctx
	 * @param pcode
	 * @param module
	 * @param params
	 *            自定义参数
	 */
	public PvTranscation(HttpCallback callback,Context ctx, String pcode, String module, Map<String, String> params) {
		super(callback);
		this.ctx = ctx;
		this.module = module;
		this.pcode = pcode;
		this.adParams = params;
		// The params map is logged through its toString, for example {a=1, b=2}.
		Logger.d(TAG, "DAS:" + pcode + " " + module + "params:" + params);
	}
	
	@Override
	public String getDevelopUrl() {
		return "http://pb.stats.example/pv.gif";
	}

	@Override
	public String getBasicUrl() {
		return "http://pb.stats.example/pv.gif";
	}	

	@Override
	public void prepareRequestOther() {
		// The fixed identity keys and pcode/module are set on every hit. Note that pcode or module
		// may be null when the caller passes null.
		setShouldCache(false);
		setParam("uigs_productid", "shouyou");
		setParam("ufoid", "mobilewan_single_sdk");
		setParam("ptype", "mobilewan_single_sdk");
		setParam("pcode", pcode);
		setParam("module", module);
		setParam("img", "ct.gif");
		// isEmpty drops both null and "" for op and tag. Error below is tested only for null, so
		// an empty error string is still sent as an empty error_info.
		if (!TextUtils.isEmpty(op)) {
			setParam("op", op);		
		}
		if (!TextUtils.isEmpty(tag)) {
			setParam("tag", tag);		
		}
		if (null != error) {
			setParam("error_info", error);
		}
		// Custom values are URL-encoded as UTF-8 before setParam, unlike every other value here.
		// For example, "a b" becomes "a+b". Values must be non-null, because URLEncoder.encode
		// throws NullPointerException on null and only UnsupportedEncodingException is caught.
		if (null != adParams) {
			Iterator<Map.Entry<String, String>> iter = adParams.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				try {
					setParam(key, URLEncoder.encode(value, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}				
			}
		}
		// version, sdk_dj_version and gid each sit in their own try block. If one lookup throws,
		// for instance because getGameConfig returns null, that key is skipped and the remaining
		// keys are still added.
		try {
			setParam("version", GameUtil.getVersionName(ctx));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			setParam("sdk_dj_version", "2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			setParam("gid", String.valueOf(SogouGamePlatform.getInstance()
					.getGameConfig().getGid()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// hostid is always present: the user id as text when user info exists, otherwise an empty
		// string.
		UserInfo uinfo = SogouGamePlatform.getInstance().getUserInfo(ctx);
		if (uinfo != null) {
			setParam("hostid", uinfo.getUserId() + "");
		} else {
			setParam("hostid", "");
		}		
		setParam("cpu", GameUtil.getCpuInfo());
		setParam("deviceid", GameUtil.getDeviceId(ctx));
		setParam("source", GameUtil.getSourceId(ctx));
		// time is the current epoch milliseconds as decimal text.
		setParam("time", System.currentTimeMillis() + "");
		setParam("androidid", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
		
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission on Android. It is not
		// wrapped in a try block here, so any exception it raises ends prepareRequestOther before
		// mac and the registered-device keys are set.
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);  
        String imei = tm.getDeviceId();  
        setParam("imei", imei);
        
        // mac stays "" when there is no WifiManager or no connection info. Colons are stripped, so
        // "02:00:00:00:00:00" is sent as "020000000000".
        String macAddress = "";
        WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());  
    	if (null != info) {
    		macAddress = info.getMacAddress();
    		if (!TextUtils.isEmpty(macAddress)) {
    			macAddress = macAddress.replace(":", "");
    		}
    	}
    	setParam("mac", macAddress);
        
        // getSingleGameDeviceInfo is called three times, and its two keys are added only when the
        // first call returns non-null.
        if(GameUtil.getSingleGameDeviceInfo(ctx) != null){
            setParam("sdk4_registed_deviceid", GameUtil.getSingleGameDeviceInfo(ctx).getDeviceid());
            setParam("uid", GameUtil.getSingleGameDeviceInfo(ctx).getUid());
        }
	}
	
	@Override
	public ResponseEntity parseData(String content) {
		return null;
	}

	@Override
	public String getTag() {
		return TAG;
	}

}
