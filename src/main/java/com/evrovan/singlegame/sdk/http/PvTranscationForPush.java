/*
 * Sends the same pv.gif tracking hit as PvTranscation, with the same fixed keys, optional op and
 * tag, version and device identifiers, but through a single constructor with no callback. It sends
 * no gid, hostid or uid. Only the optional sdk4_registed_deviceid is taken from the registered
 * device info. parseData returns null, and getTag reports the same tag string as PvTranscation.
 */
package com.evrovan.singlegame.sdk.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.net.BaseStringTransaction;
import com.evrovan.wan.common.net.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class PvTranscationForPush extends BaseStringTransaction {

	private static final String TAG = "PvTranscation";
	private String pcode;
	private String module;
	private String op;
	private String tag;
	private String error;
	private Map<String, String> adParams;
	
	private Context ctx;

	/**
	 * The base is given a null callback, and only pcode, module, op and tag are set. Empty op or
	 * tag values are left out when the request is prepared.
	 */
	public PvTranscationForPush(Context ctx, String pcode, String module, String op,String tag) {
		super(null);
		this.ctx = ctx;
		this.pcode = pcode;
		this.module = module;
		this.op = op;
		this.tag = tag;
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
		// Parameters are added in a fixed order: fixed identity keys, event keys, optional keys,
		// version, then device data.
		setShouldCache(false);
		setParam("uigs_productid", "shouyou");
		setParam("ufoid", "mobilewan_single_sdk");
		setParam("ptype", "mobilewan_single_sdk");
		setParam("pcode", pcode);
		setParam("module", module);
		setParam("img", "ct.gif");
		if (!TextUtils.isEmpty(op)) {
			setParam("op", op);		
		}
		if (!TextUtils.isEmpty(tag)) {
			setParam("tag", tag);		
		}
		if (null != error) {
			setParam("error_info", error);
		}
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

		// time is epoch milliseconds as text, and androidid is read from Settings.Secure for this
		// context.
		setParam("cpu", GameUtil.getCpuInfo());
		setParam("deviceid", GameUtil.getDeviceId(ctx));
		setParam("source", GameUtil.getSourceId(ctx));
		setParam("time", System.currentTimeMillis() + "");
		setParam("androidid", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
		
		// getDeviceId requires READ_PHONE_STATE. An exception here is not caught and stops the
		// remaining keys from being added.
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);  
        String imei = tm.getDeviceId();  
        setParam("imei", imei);
        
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
        
        // Only the registered device id is forwarded here, and only when the device info lookup
        // returns non-null.
        if(GameUtil.getSingleGameDeviceInfo(ctx) != null){
            setParam("sdk4_registed_deviceid", GameUtil.getSingleGameDeviceInfo(ctx).getDeviceid());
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
