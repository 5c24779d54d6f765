/*
 * Stand-in for the WeChat billing SDK's result callback; not the real SDK. Written from its
 * implementer (WXpayFragment).
 */
package com.ipaynow.wechatpay.plugin.manager.route.impl;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams resp);
}
