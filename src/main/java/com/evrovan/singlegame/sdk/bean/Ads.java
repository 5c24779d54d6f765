/*
 * Holds one ad entry: its id, action code, image and action details.
 */
package com.evrovan.singlegame.sdk.bean;

public class Ads {
	public long adid;
	public int action;
	public String img;
	public AdsActionData actionData;// action的属性
}
