/*
 * Base for the pay fragments. onCreate reads the order details from the fragment arguments, and
 * onAttach requires the host activity to implement PayCallbackListener, which subclasses call to
 * report results.
 */
package com.evrovan.singlegame.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrovan.singlegame.sdk.listener.PayCallbackListener;

public class PayBaseFragment extends Fragment {
    public boolean isHideUseVoucher;
    protected PayCallbackListener mListener;
    protected String productName; //充值金币 基础产品名
    protected String currency;
    protected String appData;
    protected String user;//用户名
    protected float rate;
    protected int amount;
    /**
     * Copy of the starting amount, which PayNormalFragment uses as the total when the amount input
     * is emptied.
     */
    protected int originalAmount;
    protected boolean amountEditable;
    protected Context mContext;

    protected int totalAmount;//总金额

    protected int finalTotalAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes
        setRetainInstance(true);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: null strings, zero numbers and false.
        if (args != null) {
            productName = args.getString("productName");
            currency = args.getString("currency");
            appData = args.getString("appData");
            user = args.getString("userId");
            rate = args.getFloat("rate");
            amount = args.getInt("amount");
            originalAmount = amount;
            amountEditable = args.getBoolean("amountEditable");
        }
        mContext = this.getActivity();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set again on each attach, so the retained fragment uses the new activity after a rotation.
        mContext = activity;

        try {
            // A host that does not implement the listener fails here at attach time, with a
            // message that names the activity.
            mListener = (PayCallbackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement PayCallbackListener");
        }
    }

}
