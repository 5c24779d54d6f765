/*
 * Serializable holder for a registered device's id and sequence value. Both start as empty
 * strings, so the getters return "" until the setters run.
 */
package com.evrovan.singlegame.sdk.bean;

import java.io.Serializable;

/**
 * 注册设备信息软件生成的数据
 * 
 */
public class RegistedDeviceInfo implements Serializable {
	/**
	 * A fixed version id keeps stored instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 5047931185087841L;
	private String deviceId = "";
	private String seq = "";

	public String getDeviceid() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	@Override
	public String toString() {
		return "RegistedDeviceInfo [deviceId=" + deviceId + ", seq=" + seq
				+ "]";
	}

}
