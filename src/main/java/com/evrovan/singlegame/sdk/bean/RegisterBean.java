/*
 * Registration reply holding a success flag and the generated device info. isSuccess reads the
 * private result field, which defaults to false, so a reply that never sets it counts as failed.
 */
package com.evrovan.singlegame.sdk.bean;

/**
 * 注册设备信息返回的实体类
 * 
 */
public class RegisterBean {
	private boolean result;// 请求结果，true为成功
	private SingleGameDeviceInfo userDeviceInfo;// 系统生成的用户信息

	public boolean isSuccess() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public SingleGameDeviceInfo getUserDeviceInfo() {
		return userDeviceInfo;
	}

	public void setUserDeviceInfo(SingleGameDeviceInfo userDeviceInfo) {
		this.userDeviceInfo = userDeviceInfo;
	}

}
