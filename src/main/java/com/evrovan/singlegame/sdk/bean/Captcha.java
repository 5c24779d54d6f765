/*
 * Holds a captcha's id and address. The fields are package-private and are read and written
 * through plain getters and setters.
 */
package com.evrovan.singlegame.sdk.bean;

public class Captcha {
	String captchaId;
	String url;

	public String getCaptchaId() {
		return captchaId;
	}

	public void setCaptchaId(String captchaId) {
		this.captchaId = captchaId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
