/*
 * Collects device facts for logging, with type fixed as "device_info". toArrayForInsert leaves
 * type out and returns seven strings, root as "true" or "false".
 */
package com.evrovan.singlegame.sdk.bean;

/**
 * 设备数据
 * 
 */
public class LogDeviceBean {

	public String type = "device_info";
	public String brand;
	public String net;
	public String os_version;
	public String device;
	public String iccid;
	public boolean root;// 是否ROOT true或false
	public long stamp;// 日志生成的机器时间戳

	public String[] toArrayForInsert() {
		return new String[]{
				brand,
				net,
				os_version,
				device,
				iccid,
				root + "",
				stamp + ""};
	}

}
