/*
 * Holds one notice's title, body, image address and link.
 */
package com.evrovan.singlegame.sdk.bean;

public class NoticeBean {
	public String title;
	public String content;
	public String image;// 图片的地址
	public String url;

}
