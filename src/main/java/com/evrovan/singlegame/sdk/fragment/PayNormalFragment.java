/*
 * Shared pay screen for the concrete payment fragments. onCreateView inflates the subclass's
 * layout, fills the user, amount, product and game-product texts from the fields set in
 * PayBaseFragment, and wires the pay button and the amount input to the subclass's pay().
 * totalAmount starts as the argument amount and is replaced by whatever the editable input holds,
 * while setRedAmount keeps the amount and product texts in step. Subclasses supply the layout, an
 * optional title and tips text, and the pay() that reads totalAmount.
 */
package com.evrovan.singlegame.sdk.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.activity.BaseActivity;
import com.evrovan.singlegame.sdk.activity.SogouWebViewActivity;
import com.evrovan.singlegame.sdk.util.GameUtil;

public abstract class PayNormalFragment extends PayBaseFragment implements
        View.OnClickListener {

    private String TAG = PayNormalFragment.class.getSimpleName();
    protected String userFormat;
    protected String amountFormat;// 金额
    protected String productNameFormat;
    protected String gameProductNameFormat;
    protected String walletBalanceTv;
    protected Button btPay;
    protected String appName;
    protected EditText etInputAmount;
    protected String gameInfos;

    protected TextView tvUser;// 用户
    protected TextView tvAmount;// 金额
    protected TextView tvProductName;// 商品
    protected TextView tvGameProductName;// 游戏商品
    protected TextView tvPayTitle;// 支付标题

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = getLayoutView(inflater, container, savedInstanceState);

        // A subclass that returns no view gets none back, and no field below is set; setRedAmount
        // and setPayBtnClickable rely on those fields.
        if (view == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        appName = GameUtil.getAppName(mContext);
        userFormat  = getResources().getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_user"));
        amountFormat  = getResources().getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_money"));
        productNameFormat = getResources().getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_goods"));
        gameProductNameFormat = getResources().getString(BaseActivity.getStringIdByName(mContext, "sogou_game_sdk_pay_product"));
        tvPayTitle = (TextView) view.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_pay_unionpay_title"));
        String title = getTitle();
        // A null title leaves the layout's own title text in place.
        if (tvPayTitle != null && title != null) {
            tvPayTitle.setText(title);
        }
        sb.append(appName);
        sb.append(" ");
        sb.append(walletBalanceTv);// 本地没有该配置

        gameInfos = sb.toString();
        tvUser = (TextView) view
                .findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_pay_user"));
        tvUser.setText(String.format(userFormat, user != null ? user : "未知"));

        tvAmount = (TextView) view
                .findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_pay_money"));
        tvAmount.setText(Html.fromHtml(String.format(amountFormat,
                GameUtil.redFontString(amount))));

        tvProductName = (TextView) view
                .findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_pay_goods"));
        // The product text shows amount times rate, as a float passed through
        // GameUtil.converFloat, then the currency; amount 10 at rate 100 passes 1000.0.
        tvProductName.setText(Html.fromHtml(String.format(productNameFormat,
                GameUtil.redFontString(GameUtil.converFloat((amount * rate))), currency)));
        tvGameProductName = (TextView) view
                .findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_pay_product"));
        if (!TextUtils.isEmpty(productName)) {
            tvGameProductName.setText(Html.fromHtml(String.format(
                    gameProductNameFormat, GameUtil.redFontString(productName))));
        } else {
            tvGameProductName.setVisibility(View.GONE);
        }

        etInputAmount = (EditText) view.findViewById(BaseActivity.getResIdByName(mContext,
                "sogou_game_sdk_pay_input_other_amount"));
        if (etInputAmount != null) {
            // With a fixed amount the input is disabled and, further down, made invisible, which
            // keeps its space in the layout.
            etInputAmount.setEnabled(amountEditable);
            etInputAmount
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_GO) {
                                // 3秒内不重复发起支付
                                if (System.currentTimeMillis() - oldTime > 3000) {
                                    pay();
                                }
                                oldTime = System.currentTimeMillis();
                                handled = true;
                            }
                            return handled;
                        }
                    });
            if (amountEditable) {
                etInputAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String content = s.toString();
                        if (!TextUtils.isEmpty(content)) {
                            // parseInt throws NumberFormatException on text that is not a whole
                            // int, such as a value above 2147483647; this watcher does not catch
                            // it.
                            totalAmount = Integer.parseInt(content);
                            setRedAmount(totalAmount);
                        } else {
                            // An emptied input goes back to the amount from the arguments, not to
                            // the last typed value.
                            totalAmount = originalAmount;
                            setRedAmount(totalAmount);
                        }
                    }
                });
            } else {
                etInputAmount.setVisibility(View.INVISIBLE);
            }
        }
        // Set after the listeners are attached, so each new view starts from the argument amount;
        // later edits replace it through afterTextChanged.
        totalAmount = amount;
        btPay = (Button) view.findViewById(BaseActivity.getResIdByName(mContext,"sogou_game_sdk_pay_ok"));
        // A tap calls pay() with no time check; pay() in AlipayFragment and WXpayFragment makes
        // btPay unclickable while a request runs.
        btPay.setOnClickListener(this);
        TextView tvTips = (TextView) view.findViewById(BaseActivity.getResIdByName(mContext,"sogou_game_sdk_pay_tips"));
        String tips = getTips();
        // With null tips the tips view keeps its layout visibility. Otherwise it is shown, and
        // each link opens in SogouWebViewActivity, or a toast appears when the link has no URL.
        if (tips != null) {
            tvTips.setVisibility(View.VISIBLE);
            GameUtil.clickLinks(mContext, tvTips, tips, new GameUtil.ClickLinksListener() {
                @Override
                public void onClick(String url) {
                    if (url != null) {
                        SogouWebViewActivity.actionActivity(mContext, url);
                    }
                    else {
                        Toast.makeText(mContext, "URL地址为空，无法打开", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Redraws the amount and product texts for the given amount the same way onCreateView does, so
     * onCreateView must have found both views.
     */
    protected void setRedAmount(int amount){
        tvAmount.setText(Html.fromHtml(String.format(amountFormat,
                GameUtil.redFontString(amount))));
        tvProductName.setText(Html.fromHtml(String.format(productNameFormat,
                GameUtil.redFontString(GameUtil.converFloat((amount * rate))), currency)));

    }

    public abstract View getLayoutView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState);

    public abstract String getTitle();

    public abstract String getTips();

    public abstract void pay();

    /**
     * Milliseconds of the last Go press; starting at 0 lets the first press pay.
     */
    protected long oldTime = 0;

    @Override
    public void onClick(View v) {
        pay();
    }

    public void setPayBtnClickable(boolean b) {
        btPay.setClickable(b);
    }


}
