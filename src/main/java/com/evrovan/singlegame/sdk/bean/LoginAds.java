/*
 * Describes a launch-screen ad with image, tip text, link, auth flag, parameters and public key;
 * toString prints all seven fields.
 */
package com.evrovan.singlegame.sdk.bean;

/**
 * 启屏广告
 * 
 * 
 */
public class LoginAds {
	public long id;
	public String img;
	public String tip;// 文案
	public String url;
	public int auth;
	public String params;// 参数
	public String pubKey;

	@Override
	public String toString() {
		return "LoginAds [id=" + id + ", img=" + img + ", tip=" + tip
				+ ", url=" + url + ", auth=" + auth + ", params=" + params
				+ ", pubKey=" + pubKey + "]";
	}

}
