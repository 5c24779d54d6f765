/*
 * Runs an Alipay payment from this pay screen. pay() checks the user and the amount, posts an
 * order request to the server and, when an order comes back, hands its reordered parameter string
 * to the Alipay PayTask on a new thread. The task's blocking result is posted as message 1 to
 * mHandler, which turns the result status into a toast and a listener call and makes the pay
 * button clickable again. orderId, payInfo and finalTotalAmount are shared by the request
 * callback, the pay thread and the handler, so each pay run overwrites the previous run's values.
 */
package com.evrovan.singlegame.sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.activity.BaseActivity;
import com.evrovan.singlegame.sdk.activity.SogouPayActivity;
import com.evrovan.singlegame.sdk.bean.AliPayOrderBean;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.util.Logger;
import com.evrovan.wan.common.net.CommonHttpCallback;
import com.evrovan.wan.common.net.CommonJsonTransaction;

public class AlipayFragment  extends PayNormalFragment {

    private static final String TAG = AlipayFragment.class.getSimpleName();

    /**
     * Filled from the server's order reply and passed to the listener calls that follow; it keeps
     * the previous order's value until a new reply sets it.
     */
    private String orderId;

    @Override
    public void pay() {
        // 计算pv
        PvTranscation pv = new PvTranscation(mContext, "zhifu", "zhifu_zhifubao", "click", "");
        // The page-view hit and the saved channel happen on every call, before the checks below,
        // so a rejected tap is still counted.
        pv.get();
        // 保存支付方式
        SogouPayActivity.savePayChannel(mContext, "sogou_game_sdk_pay_left_side_ali");
        if (user == null) {
            Toast.makeText(mContext, "用户为空", Toast.LENGTH_LONG).show();
        } else if (totalAmount <= 0) {
            Toast.makeText(mContext, "请输入1-100000内的金额！", Toast.LENGTH_LONG).show();
        } else {
            // Captured so paySuccess reports the amount that was ordered, even if the input
            // changes while the payment runs.
            finalTotalAmount = totalAmount;
            // Blocks repeat clicks while the order is in flight. A reply without an order, the
            // catch block, onFailure and mHandler set it back to clickable.
            btPay.setClickable(false);

            CommonJsonTransaction transaction = new CommonJsonTransaction
                    ("/api/dj/v1/payment/alipay"
                            , new CommonHttpCallback<AliPayOrderBean>() {
                        @Override
                        public void onSuccess(int code, String msg, AliPayOrderBean aliPayOrderBean) {
                            try {
                                if (aliPayOrderBean != null) {
                                    Logger.d(TAG, "PayHttpCallback success code:" + code + " msg:" + msg
                                            + " aliPayOrderBean:" + aliPayOrderBean);
                                    orderId = aliPayOrderBean.orderId;
                                    payInfo = aliPayOrderBean.params;
                                    // A null params string throws here; any exception in this
                                    // block goes to the catch, which reports code 2 with the
                                    // current orderId.
                                    String[] s = payInfo.split("&");
                                    for (int i = 0; i < s.length; i++) {
                                        System.out.println(i + ":->" + s[i]);
                                    }
                                    // Rebuilds the string with parts 7 and 8 moved to the end:
                                    // parts 0–6, then 9–12, then 7 and 8. At least 13 parts are
                                    // needed, fewer throw and go to the catch, and any parts after
                                    // index 12 are dropped.
                                    payInfo = s[0] + "&" + s[1] + "&" + s[2] + "&" + s[3] + "&" +
                                            s[4] + "&" + s[5] + "&" + s[6] + "&" + s[9] + "&" +
                                            s[10] + "&" + s[11] + "&" + s[12] + "&" + s[7] + "&" +
                                            s[8];
                                    // PayTask.pay blocks until the Alipay flow returns a result,
                                    // so it runs on this thread; getActivity() is read only when
                                    // the thread runs.
                                    Runnable payRunnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            // 构造PayTask 对象
                                            PayTask alipay = new PayTask(getActivity());
                                            // 调用支付接口，获取支付结果
                                            String result = alipay.pay(payInfo, true);
                                            // what = 1 is the only value mHandler acts on; the raw
                                            // result string travels in obj.
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        }
                                    };
                                    // 必须异步调用
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                } else {
                                    btPay.setClickable(true);
                                    mListener.payFail(2, null, appData);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                btPay.setClickable(true);
                                mListener.payFail(2, orderId, appData);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            String tag = "PayHttpCallback failure code:" + code + " msg:" + msg;
                            Logger.e(TAG, tag);
                            btPay.setClickable(true);
                            mListener.payFail(code,msg,appData);
                            Toast.makeText(mContext, "支付出错了，请重试!", Toast.LENGTH_LONG).show();
                        }
                    });
            // post() sends the request, and the callback above runs when it answers. The amount is
            // sent multiplied by 100, so a total of 6 goes out as "600".
            transaction.setParam("sid", String.valueOf(SogouGamePlatform.getInstance().getSid()))
                    .setParam("userId", user)
                    .setParam("productName", productName)
                    .setParam("amount", String.valueOf(totalAmount * 100))
                    .setParam("appData", appData )
            .post();
        }
    }

    /**
     * Created with the fragment, so it is bound to the Looper of the thread that builds it;
     * messages from the pay thread are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    Logger.i(TAG, resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(getActivity(), "支付成功。", Toast.LENGTH_SHORT).show();
                        if (mListener != null) {
                            mListener.paySuccess(1, orderId, appData,finalTotalAmount);
                        }
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), "支付结果确认中。", Toast.LENGTH_SHORT).show();

                        } else if(TextUtils.equals(resultStatus, "6001")){
                            Toast.makeText(getActivity(), "您取消了支付。", Toast.LENGTH_SHORT).show();

                        } else if(TextUtils.equals(resultStatus, "6002")){
                            Toast.makeText(getActivity(), "网络连接出错。", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(getActivity(), "支付失败。", Toast.LENGTH_SHORT).show();

                        }
                            // Every status other than 9000, including the pending 8000, reaches
                            // the listener as a failure with code -1.
                            mListener.payFail(-1, orderId, appData);
                    }
                    // Runs for every result message, so the button is clickable again whatever the
                    // outcome.
                    btPay.setClickable(true);
                    break;
                }
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Order parameter string: set from the server reply, reordered, then read by the pay thread.
     */
    String payInfo;

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view;
        if (BaseActivity.isLandscape()) {
            int id = BaseActivity.getResIdByName(mContext, "layout", "sogou_game_sdk_pay_alipay_land");
            view = inflater.inflate(id, container, false);
        } else {
            int id = BaseActivity.getResIdByName(mContext, "layout", "sogou_game_sdk_pay_alipay");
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

}
