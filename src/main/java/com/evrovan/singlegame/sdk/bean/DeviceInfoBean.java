package com.evrovan.singlegame.sdk.bean;

/**
 * 设备信息bean
 * 
 */
public class DeviceInfoBean {

	/**
	 * All fields are strings with no default, so any of them may be null.
	 */
	public String deviceId;// device id
	public String lastIp;
	public String uid;
	public String source;// 渠道
}
