/*
 * paySuccess receives a channel, callback info, sign info and the paid sum; payFail receives a
 * code, a message and sign info.
 */
package com.evrovan.singlegame.sdk.listener;

/**
 * 通知SDK后台处理结果
 */
public interface PayCallbackListener {
	
	public final static int PAY_CHANNEL_ALI_PAY = 1;
	public final static int PAY_CHANNEL_WEIXIN = 2;

	public void paySuccess(int payChannel, String cbInfo, String signInfo, int paySum);
	public void payFail(int code, String msg, String signInfo);
}
