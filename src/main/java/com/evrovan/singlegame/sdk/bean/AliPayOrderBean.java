package com.evrovan.singlegame.sdk.bean;

/**
 * 支付参数bean
 */
public class AliPayOrderBean {

	/**
	 * Both fields default to null until assigned.
	 */
	public String orderId;// 订单号
	public String params;// 支付宝支付参数
}
