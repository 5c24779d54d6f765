/*
 * Runs a WeChat payment through the ipaynow plugin. pay() checks the user and an amount from 1 to
 * 3000, posts an order request to the server and, on reply, hands the order info to the plugin
 * with this fragment as its result receiver. The plugin then calls onIpaynowTransResult, which
 * turns the response code into a toast and a listener call and re-enables the pay button. orderId
 * and finalTotalAmount carry the order from the request to that result callback.
 */
package com.evrovan.singlegame.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.activity.BaseActivity;
import com.evrovan.singlegame.sdk.activity.SogouPayActivity;
import com.evrovan.singlegame.sdk.bean.WxPayOrderBean;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.util.Logger;
import com.evrovan.wan.common.net.CommonHttpCallback;
import com.evrovan.wan.common.net.CommonJsonTransaction;

public class WXpayFragment extends PayNormalFragment implements ReceivePayResult {

    private static final String TAG = WXpayFragment.class.getSimpleName();
    private WechatPayPlugin weChatPlugin;

    private String orderId;

    @Override
    public void pay() {
        // 计算pv
        PvTranscation pv = new PvTranscation(mContext, "zhifu", "zhifu_weixin", "click", "");
        // The page-view hit and the saved channel happen on every call, before the plugin set-up
        // and the checks, so rejected taps still count.
        pv.get();
        // 保存支付方式
        SogouPayActivity.savePayChannel(mContext, "sogou_game_sdk_pay_left_side_wx");
        // Created on the first pay() call with the host activity and reused for later payments.
        if (weChatPlugin == null) {
            weChatPlugin = WechatPayPlugin.getInstance().init(getActivity());
        }

        if (user == null) {
            Toast.makeText(mContext, "用户为空", Toast.LENGTH_LONG).show();
        } else if (totalAmount <= 0) {
            Toast.makeText(mContext, "请输入1-100000内的金额!", Toast.LENGTH_LONG).show();
        } else if (totalAmount > 3000) {
            Toast.makeText(getActivity(), "微信限制,支付金额最大不能超过3000!",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Captured for the success callback, so edits to the input while the plugin runs do
            // not change the reported amount.
            finalTotalAmount = totalAmount;
            // A new order has no id until its request answers.
            orderId = null;
            btPay.setClickable(false);
            CommonJsonTransaction transaction = new CommonJsonTransaction
                    ("/api/dj/v1/payment/weixin", new CommonHttpCallback<WxPayOrderBean>() {
                        @Override
                        public void onSuccess(int code, String msg, WxPayOrderBean wxPayOrderBean) {
                            try {
                                Logger.i(TAG, "PayHttpCallback success code:" + code + " msg:" + msg
                                        + " wxPayOrderBean:" + wxPayOrderBean);
                                // A null reply or params throws here; the catch reports code 2
                                // with whatever orderId holds, null if the throw came before this
                                // line.
                                orderId = wxPayOrderBean.orderId;
                                Logger.i(TAG, "orderInfo:" + wxPayOrderBean.params.orderInfo);
                                // The plugin's result comes back through onIpaynowTransResult on
                                // this fragment, not through this callback; the button stays
                                // unclickable until then unless this block throws.
                                weChatPlugin
                                        .setCustomDialog(null)//传入null即可
                                        .setCallResultReceiver(WXpayFragment.this)
                                        .pay(wxPayOrderBean.params.orderInfo);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                btPay.setClickable(true);
                                mListener.payFail(2,
                                        orderId, appData);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            String tag = "PayHttpCallback failure code:" + code + " msg:" + msg;
                            Logger.i(TAG, tag);
                            btPay.setClickable(true);
                            // orderId was cleared when this order was requested, so it is null here.
                            mListener.payFail(code, orderId, appData);
                            Toast.makeText(mContext, "支付出错了，请重试!", Toast.LENGTH_LONG).show();
                        }
                    });
            // The amount is sent multiplied by 100, so a total of 30 goes out as "3000"; the
            // callback above runs when post() gets an answer.
            transaction.setParam("sid", String.valueOf(SogouGamePlatform.getInstance().getSid()))
                    .setParam("userId", user)
                    .setParam("productName", productName)
                    .setParam("amount", String.valueOf(totalAmount * 100))
                    .setParam("appData", appData)
            .post();

        }
    }

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view;
        if (BaseActivity.isLandscape()) {
            int id = BaseActivity.getResIdByName(mContext, "layout", "sogou_game_sdk_pay_wxpay_land");
            view = inflater.inflate(id, container, false);
        } else {
            int id = BaseActivity.getResIdByName(mContext, "layout", "sogou_game_sdk_pay_wxpay");
            view = inflater.inflate(id, container, false);
        }
        return view;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getTips() {
        return null;
    }

    @Override
    public void onIpaynowTransResult(ResponseParams resp) {
        // A null response skips the toast and the listener and only re-enables the button.
        if (resp != null) {
            String respCode = resp.respCode;
            String errorCode = resp.errorCode;
            String respMsg = resp.respMsg;

            StringBuilder temp = new StringBuilder();
            // Each known code gives the listener its own result: "00" calls paySuccess with first
            // argument 2 and the ordered total, "02" reports a failure with 10002, "01" with 400
            // and "03" with -1.
            if (respCode.equals("00")) {
                temp.append("支付成功");
                mListener.paySuccess(2,orderId,appData,finalTotalAmount);
            } else if (respCode.equals("02")) {
                temp.append("您取消了支付");
                mListener.payFail(10002, orderId,appData);
            } else if (respCode.equals("01")) {
                temp.append("支付失败。").append("\n")
                        .append("错误码:").append(errorCode)
                        .append("原因:" + respMsg);
                mListener.payFail(400, orderId,appData);
            } else if (respCode.equals("03")) {
                temp.append("交易状态:未知").append("\n")
                        .append("原因:" + respMsg);
                mListener.payFail(-1, orderId,appData);
            } else {
                temp.append("respCode=").append(respCode).append("\n")
                        .append("respMsg=").append(respMsg);
            }
            Toast.makeText(mContext, temp.toString(), Toast.LENGTH_LONG).show();
        }
        // The plugin has answered, so the user may pay again.
        btPay.setClickable(true);
    }
}
