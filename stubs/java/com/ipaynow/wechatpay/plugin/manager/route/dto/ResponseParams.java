/*
 * Stand-in for the WeChat billing SDK's payment answer; not the real SDK. Written from its caller
 * (WXpayFragment): respCode "00" paid, "01" failed, "02" cancelled, "03" unknown.
 */
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
