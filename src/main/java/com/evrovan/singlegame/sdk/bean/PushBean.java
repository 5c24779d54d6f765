package com.evrovan.singlegame.sdk.bean;

/**
 * 推送的实体对象。
 */
public class PushBean {
	/**
	 * id defaults to 0 and every string to null until assigned.
	 */
	public int id;//推送消息的ID
	public String alert;//通知栏上的提示文案
	public String icon;// 小ICON
	public String image;//大图
	public String content;//通知显示的内容
	public String url;//点击通知后启动时使用的URL.

}
