/*
 * Its single field holds a DeviceInfoBean with the device id, last IP, uid and source.
 */
package com.evrovan.singlegame.sdk.bean;

/**
 * 包装设备信息的JSON外层结构。
 */
public class DeviceInfoRawBean {
	public DeviceInfoBean userDeviceInfo;
}
