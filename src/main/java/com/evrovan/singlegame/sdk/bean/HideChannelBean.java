/*
 * Single-field holder that ConfigBean uses as its menus value.
 */
package com.evrovan.singlegame.sdk.bean;

public class HideChannelBean {
	public String hideChannel;// 隐藏的支付channel
}
