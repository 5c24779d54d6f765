/*
 * Callback for a device info request: onDeviceInfoGet delivers the SingleGameDeviceInfo, and
 * onFail gives a code and message.
 */
package com.evrovan.singlegame.sdk.listener;

import com.evrovan.singlegame.sdk.bean.SingleGameDeviceInfo;

public interface GetDeviceInfoCallback {
	public final static int LOGIN_SUCCESS = 0;
	public final static int LOGIN_CANCEL = 1;

	
	public void onDeviceInfoGet(SingleGameDeviceInfo deviceInfo);
	
	/**
	 * 获取设备信息失败
	 */
	public void onFail(int code, String msg);

}
