/*
 * Gson fills both fields from the server reply; afterwards only the device id can be set, used
 * when the reply lacks it.
 */
package com.evrovan.singlegame.sdk.bean;

/**
 * 注册设备后服务端返回的设备信息（RegisterBean 的 userDeviceInfo），本地以 JSON 保存
 */
public class SingleGameDeviceInfo {

	private String deviceId;// 设备id
	private String uid;// 系统为该设备生成的用户id

	public String getDeviceid() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUid() {
		return uid;
	}
}
