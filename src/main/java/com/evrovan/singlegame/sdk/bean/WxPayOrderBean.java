/*
 * Pairs an order id with payment parameters held in a nested class.
 */
package com.evrovan.singlegame.sdk.bean;

public class WxPayOrderBean {
	public String orderId;

	/**
	 * 微信支付参数
	 */
	public WxPayParams params;

	public class WxPayParams {
		public String orderInfo;
	}
}
