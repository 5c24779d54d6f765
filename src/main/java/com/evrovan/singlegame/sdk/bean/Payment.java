/*
 * Billing setup for one game: its payment type and the channel to hide. toString prints all three
 * fields.
 */
package com.evrovan.singlegame.sdk.bean;

/**
 * 计费配置
 * 
 */
public class Payment {
	public int gid;// 游戏的id
	public String payType;// 游戏使用的支付渠道
	public String hideChannel;// 隐藏的支付channel

	@Override
	public String toString() {
		return "Payment [gid=" + gid + ", payType=" + payType
				+ ", hideChannel=" + hideChannel + "]";
	}

}
