package com.evrovan.singlegame.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.bean.SingleGameDeviceInfo;
import com.evrovan.singlegame.sdk.fragment.AlipayFragment;
import com.evrovan.singlegame.sdk.fragment.PayNormalFragment;
import com.evrovan.singlegame.sdk.fragment.WXpayFragment;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.listener.PayCallbackListener;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值活动界面
 * 
 */
@SuppressLint("ValidFragment")
public class SogouPayActivity extends BaseActivity implements PayCallbackListener {
    private static final String TAG = SogouPayActivity.class.getSimpleName();
    
    /** resource names of the left navigation bar views*/
    public static final String LEFT_SIDE_ALI = "sogou_game_sdk_pay_left_side_ali";
    public static final String LEFT_SIDE_WX = "sogou_game_sdk_pay_left_side_wx";
    
    /** this class*/
    private SogouPayActivity mContext;

    /** map of fragment*/
    private Map<String, Class> classMap = new HashMap<String, Class>();
    /** fragment bundle*/
    private static Bundle mBundle = new Bundle();   
    /**  left navigation bar ali bay text view*/
    private TextView tvPayleftsideAli;
    /**  left navigation bar wx bay text view*/
    private TextView tvPayleftsideWx;
    /**  proress bar*/
    private ProgressBar mProgressBar;
    /**  currently selected button*/
    private TextView currentTextView;
    /**  new tag of fragment*/
    private String newTag;
    /**  last tag of fragment*/
    private String mLastTag;
    
    /**  pay callback listener*/
    private static PayCallbackListener mPayCallbackListener;
    /**
     * Static fields shared between the static pay() call and the activity instance; pay() must
     * fill them before the activity starts.
     */
    private static String appData;
    private static int amount;
    
    @Override
    public void onBackPressed() {    	
    	// do pay fail callback
        super.onBackPressed();
        if (mPayCallbackListener != null) {
            // The header back button also reports code 10002, so both back paths look the same to
            // the caller.
            mPayCallbackListener.payFail(10002, null, appData);
            // Cleanup only runs when a listener is set; otherwise the bundle and appData stay as
            // they are.
            cleanBundle();
        }
    }
    
    /**
     * left navigation Buton of alipay and weixin pay
     * 
     * @param view
     */
    public void leftNavigationBar(View view) {
        // set progress bar
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        setButton(view);
        // The view's tag is the key into classMap, which init() fills from the two navigation
        // views.
        leftNavigationBar(view.getTag().toString());
    }
    
    /**
     * left navigation Buton of alipay and weixin pay onClick operation
     * 
     * @param view
     */
    private void setButton(View view) {
        // set text view state, background, text color
        if (currentTextView != null && currentTextView.getId() != view.getId()) {
            currentTextView.setEnabled(true);
            // The previous button is restored only when a different view was clicked; clicking the
            // same view keeps it selected.
            currentTextView.setBackgroundResource(getColorIdByName(this, "sogou_game_sdk_transparent"));
            currentTextView.setTextColor(getResources().getColor(getColorIdByName(this, "sogou_game_sdk_pay_left_side_font_color_d")));
        }
        // The selected button is disabled so it cannot be clicked again while selected.
        view.setEnabled(false);
        view.setBackgroundResource(getColorIdByName(this, "sogou_game_sdk_color_ff6a00"));
        ((TextView)view).setTextColor(getResources().getColor(getColorIdByName(this, "sogou_game_sdk_pay_left_side_font_color_s")));
        currentTextView = (TextView) view;
    }
    
    /**
     * left navigation Buton of alipay and weixin pay operation for pay
     * 
     * @param tag of FragmentTransaction
     */
    public void leftNavigationBar(String tag) {
        newTag = tag;
        // This is a reference comparison: the same tag object skips the rebuild, but an equal
        // string from another object still replaces the fragment.
        if (mLastTag != newTag) {
            // replace the current tag and start fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
   			startFragment(ft);
        }
    }
    
    /**
     * FragmentTransaction commit operation function
     * 
     * @param ft
     */
    private void startFragment(FragmentTransaction ft) {
		// start fragment with fragment, tag, bundle
		Fragment fragment = Fragment.instantiate(mContext, classMap.get(newTag).getName(), mBundle);
	    // Replacing keeps a single pay fragment in the frame, and tagging it with newTag lets
	    // onActivityResult find it through mLastTag.
	    ft.replace(getResIdByName(mContext, "sogou_game_sdk_pay_myframe"), fragment, newTag);
		mLastTag = newTag;
		
		// commit and run the transaction immediately
		ft.commit();
		// Runs the commit now, so the fragment is attached before the progress bar is hidden and
		// before any lookup by tag.
		getSupportFragmentManager().executePendingTransactions();
		
		// set progress bar
		if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
	}
    
    /**
     * initial fragment layout
     */
    private void init() {
    	// set head title text
        TextView headText = (TextView) findViewById(getResIdByName(this, "sogou_game_sdk_logo_text"));
        headText.setText(getStringIdByName(this, "sogou_game_sdk_pay_head_title"));
        
        // set head back button onClick operation
    	findViewById(getResIdByName(this, "sogou_game_sdk_back_img_button")).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// do pay fail callback
    			if (mPayCallbackListener != null) {
                    mPayCallbackListener.payFail(10002, null, appData);
                    cleanBundle();
                }
    		}
    	});
        
        // find left navigation bar buttons
        tvPayleftsideAli = (TextView) findViewById(getResIdByName(this, LEFT_SIDE_ALI));
        tvPayleftsideWx = (TextView) findViewById(getResIdByName(this, LEFT_SIDE_WX));
        // set progress bar
        mProgressBar = (ProgressBar) findViewById(getResIdByName(this, "sogou_game_sdk_pay_view_loading"));
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // save navigation bar into a map
        classMap.put(tvPayleftsideAli.getTag().toString(), 	AlipayFragment.class);
        classMap.put(tvPayleftsideWx.getTag().toString(), 	WXpayFragment.class);
        
        // restore the payChannel
        restorePayChannel();
    }
    
    
    /**
     * restore payChannel from sharedPreference
     */
    private void restorePayChannel() {
        SharedPreferences shaPref = getSharedPreferences("pay_info", Context.MODE_PRIVATE);
        String payChannel = shaPref.getString("pay_channel", "");
        Logger.d(TAG, "payChannel:" + payChannel);
        // if the payChannel is empty, then use the default payment channel
        if (TextUtils.isEmpty(payChannel)) {
        	// With nothing stored, a click on the Alipay entry selects it as the default channel.
        	tvPayleftsideAli.performClick();
        } else {
        	// The stored value is used as a view resource name in this layout, such as
        	// LEFT_SIDE_ALI or LEFT_SIDE_WX.
        	TextView textView = (TextView)findViewById(getResIdByName(this, payChannel));
        	textView.performClick();
        }
    }
    
    /**
     * sava payChannel into sharedPreference
     */
    public static boolean savePayChannel(Context context, String payChannel) {
        SharedPreferences shaPref = context.getSharedPreferences("pay_info", Context.MODE_PRIVATE);
        // commit() writes synchronously and returns whether the write succeeded.
        return shaPref.edit().putString("pay_channel", payChannel).commit(); 
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = SogouPayActivity.this;
        // set view content
        if (isLandscape()) {
            // Both layouts must contain the same view names, because init() looks them up by name.
            setContentViewByName("sogou_game_sdk_pay_land");
        } else {
        	setContentViewByName("sogou_game_sdk_pay");
        }
        
        // Runs after setContentViewByName, since init() looks up views in the loaded layout.
        init();
    }
    
    /**
     * provide api interface to pay <br>
     * use the current amount of orders paid<br>
     * 
     * @param context
     * @param optionData pay money information
     * @param payCallbackListener pay callback listener
     * @param amountEditable pay amount is editable
     */
    public static void pay(Context context, Map<String, Object> optionData, PayCallbackListener payCallbackListener, boolean amountEditable) {
        // optionData must not be null; toString() is called on it straight away.
        Logger.d(TAG, "pay params:" + optionData.toString());
        // save pay callback
        mPayCallbackListener = payCallbackListener;
        
        // get option data  information
        String productName = optionData.containsKey("productName") ? optionData.get("productName").toString() : null;
        if (!TextUtils.isEmpty(productName)) {
            // Empty values are not written, so a key left in the static bundle from an earlier
            // call stays unless cleanBundle ran.
            mBundle.putString("productName", productName);
        }
        String currency = optionData.containsKey("currency") ? optionData.get("currency").toString() : null;
        if (!TextUtils.isEmpty(currency)) {
            mBundle.putString("currency", currency);
        }
        appData = optionData.containsKey("appData") ? optionData.get("appData").toString() : null;
        if (!TextUtils.isEmpty(appData)) {
            mBundle.putString("appData", appData);
        }
        // Missing rate and amount default to 0; a non-numeric value throws NumberFormatException.
        // For example, "amount" of "600" is stored as 600.
        float rate = optionData.containsKey("rate") ? Float.parseFloat(optionData.get("rate").toString()) : 0;
        mBundle.putFloat("rate", rate);
        amount = optionData.containsKey("amount") ? Integer.parseInt(optionData.get("amount").toString()) : 0;
        mBundle.putInt("amount", amount);
        
        SingleGameDeviceInfo singleGameDeviceInfo =  GameUtil.getSingleGameDeviceInfo(context);
        mBundle.putString("userId",singleGameDeviceInfo.getUid());        
        // whether amount is editable or not 
        mBundle.putBoolean("amountEditable", amountEditable);

        // start this activity in a new task
        Intent intent = new Intent(context, SogouPayActivity.class);
        // NEW_TASK lets a non-Activity context start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
	 * clean bundle data <br>
	 * reset bundle, appData, payCallbackListener <br>
	 */
	private void cleanBundle() {
        // release the data
        if (mBundle != null) {
            // The static bundle is cleared so the next pay() call starts from empty fields.
            mBundle.clear();
        }
        appData = null;
        mPayCallbackListener = null;
        // finish the activity and release data
        finish();
        Logger.d(TAG, "cleanBundle !!!");
	}

	/**
	 * register activity result call back <br>
	 * pass the result to alipay or wx pay fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (data != null) {
	        // find the current pay fragment
	        Fragment fragment = getSupportFragmentManager().findFragmentByTag(mLastTag);
	        // Only pay fragments receive forwarded results; other fragments are skipped.
	        if (fragment != null && (fragment instanceof PayNormalFragment || fragment instanceof WXpayFragment)) {
            	// call pay normal fragment activity result function
	            fragmentResult(fragment, requestCode, resultCode, data);
            }
	    }
	}
	
	/**
	 * returning pay result to the fragment method
	 * 
	 * @param fragment pay fragment
	 * @param requestCode pay result 
	 * @param resultCode pay result
	 * @param data pay result
	 */
	private void fragmentResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
	    ((PayNormalFragment) fragment).setPayBtnClickable(true);
	    // returning pay result to the fragment method 
	    fragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Logger.d(TAG, "onDestroy");
	}

    @Override
    public void paySuccess(int payChannel, String orderId, String appData, int payAmount) {
    	// do PvTranscation operation of pay success
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("payChannel", String.valueOf(payChannel));
    	params.put("payAmount", String.valueOf(payAmount));
    	// The success statistic is posted before the caller is notified, and it is posted even
    	// when no listener is set.
    	new PvTranscation(mContext, "zhifu", "zhifu_chenggong", null, params).post();
    	
    	// do paySuccess callback
        if (mPayCallbackListener != null) {
            mPayCallbackListener.paySuccess(payChannel, orderId, appData, payAmount);
            // cleanBundle also finishes this activity after the success callback.
            cleanBundle();
        }
    }

    @Override
    public void payFail(int errorCode, String orderId, String appData) {
    	// do payFail callback
        if (mPayCallbackListener != null) {
            mPayCallbackListener.payFail(errorCode, orderId, appData);
            cleanBundle();
        }
    }
}
