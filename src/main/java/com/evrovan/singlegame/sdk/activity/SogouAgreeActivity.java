/*
 * Shows an agreement page: onCreate builds the screen from resources looked up by name, sets the
 * header title and back button, then loads a fixed HTTPS page into the WebView, while
 * actionActivity opens it from any Context.
 */
package com.evrovan.singlegame.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 用户协议界面
 * 
 */
public class SogouAgreeActivity extends BaseActivity {
	/** web view */
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set view content
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Layout and view ids are resolved by string name at runtime, so these names must exist in
		// the resources.
		setContentViewByName("sogou_game_sdk_agree");
		
		// set head title text
		TextView headText = (TextView) findViewById(getResIdByName(this, "sogou_game_sdk_logo_text"));
		headText.setText(getStringIdByName(this, "sogou_game_sdk_reg_agree_protocol"));
		
		// set head back button
		backButton = findViewById(getResIdByName(this, "sogou_game_sdk_back_img_button"));
		// backButton and backImgOnClickListener are inherited, not declared in this class.
		backButton.setOnClickListener(backImgOnClickListener);
		
		// set web view
		webView = (WebView) findViewById(getResIdByName(this, "sogou_game_sdk_agree_webview"));
		String url = "https://account.vendor.example/static/agreement.html";
		webView.loadUrl(url);
	}

	/**
	 * open this activity
	 * 
	 * @param context
	 */
	public static void actionActivity(Context context) {
		Intent intent = new Intent(context, SogouAgreeActivity.class);
		// The intent carries no flags or extras, so the page depends only on its layout and fixed
		// address.
		context.startActivity(intent);
	}
}
