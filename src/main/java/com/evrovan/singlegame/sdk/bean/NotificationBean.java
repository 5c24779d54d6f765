/*
 * Describes one notification's icon, image, title, body and link.
 */
package com.evrovan.singlegame.sdk.bean;

public class NotificationBean {
	/**
	 * The type codes are strings, so compare type with equals rather than ==.
	 */
	public static final String NOTIFY_TYPE_ICON_TEXT = "1";
	public static final String NOTIFY_TYPE_IMAGE = "2";
	public int id;
	public String type;
	public String icon;
	public String image;
	public String title;
	public String content;
	public String url;

}
