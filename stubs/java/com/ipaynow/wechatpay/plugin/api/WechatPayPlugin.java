/*
 * Stand-in for the WeChat billing SDK's WechatPayPlugin; not the real SDK. Written from the SDK's
 * callers (WXpayFragment). It charges nothing and answers the receiver "not paid" (respCode "02",
 * cancelled) unless a test calls answerForTests.
 */
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

public class WechatPayPlugin {
    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();
    private static volatile String respCode = "02";

    private ReceivePayResult receiver;

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    /**
     * Test-only: every later pay() answers with this respCode (e.g. "00" for paid) until called
     * again. Nothing in the library calls it.
     */
    public static void answerForTests(String code) {
        respCode = code;
    }

    /**
     * This stub drops the activity, while the real plugin keeps it to start the payment.
     */
    public WechatPayPlugin init(Activity activity) {
        return this;
    }

    public WechatPayPlugin setCustomDialog(Dialog dialog) {
        return this;
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /** Answers the receiver later on the main thread. */
    public void pay(String orderInfo) {
        final ReceivePayResult target = receiver;
        final ResponseParams resp = new ResponseParams();
        resp.respCode = respCode;
        if (!"00".equals(resp.respCode)) {
            resp.respMsg = "not paid (stand-in)";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onIpaynowTransResult(resp);
            }
        });
    }
}
