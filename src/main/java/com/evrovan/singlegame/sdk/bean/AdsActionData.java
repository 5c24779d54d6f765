/*
 * Carries the parameters of an ad's action, such as links, game id and package.
 */
package com.evrovan.singlegame.sdk.bean;

public class AdsActionData {
	public String appid;
	public String url;
	
	public long gid;
	public String packageName;
	public String apkSource;
	public String downloadUrl;
}
