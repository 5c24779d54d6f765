/*
 * Shows an interstitial game ad: a poster image and a line with the game's name, download count
 * and size. Tapping the poster opens, installs or downloads the game, asking first when not on
 * Wi-Fi, then closes the dialog and logs a click. The close button only dismisses. The window size
 * follows the screen orientation and is reapplied on every focus change, and touches outside the
 * window are set not to cancel it.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.InscreenBean;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.HttpUtils;
import com.evrovan.singlegame.sdk.util.Logger;
import com.evrovan.singlegame.sdk.util.Statistics;
import com.evrovan.wan.common.NetworkImageView;
import com.evrovan.wan.common.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpotAdsDialog extends BaseAlertDialog implements View.OnClickListener {

	private final String TAG = SpotAdsDialog.class.getSimpleName();
	private NetworkImageView posterIv;
	private TextView gameInfoTv;

	private Context mContext;
	private String mImageUrl;
	private GameBean mGameBean;
	
	
	public SpotAdsDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public SpotAdsDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * Only this constructor sets the game and the poster URL, which refreshView and the poster
	 * click both read.
	 */
	public SpotAdsDialog(Context context, InscreenBean inscreenBean) {
		super(context);
		this.mContext = context;
		mGameBean = inscreenBean.gameInfo;
		mImageUrl = inscreenBean.image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Landscape passes (0.6f, 0.8f) and portrait passes (0.8f, 0.6f); the two arguments swap
		// with orientation.
		setSize(GameUtil.isLandScape(mContext) ? 0.6f : 0.8f, !GameUtil.isLandScape(mContext) ? 0.6f : 0.8f);
		initView();
		setupView();
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.d(TAG, "onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		// Reapplied on each focus change, so the size tracks an orientation change that happens
		// while the dialog is showing.
		setSize(GameUtil.isLandScape(mContext) ? 0.6f : 0.8f, !GameUtil.isLandScape(mContext) ? 0.6f : 0.8f);
		setCanceledOnTouchOutside(false);
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(getLayoutIdByName("sogou_game_sdk_dialog_spot_ads"), null);

		ImageView closeBtn = (ImageView) view.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_btn_close"));
		posterIv = (NetworkImageView) view.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_iv_poster"));
		gameInfoTv = (TextView) view.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_info"));

		closeBtn.setOnClickListener(this);
		posterIv.setOnClickListener(this);
		getWindow().setContentView(view);
	}

	private void setupView() {
		refreshView();
	}
	
	private void refreshView(){
		// The second argument is a drawable id, resolved by name, that is passed along with the
		// poster URL.
		posterIv.setImageUrl(mImageUrl , GameUtil.getDrawbleIdByName(mContext, "sogou_game_sdk_ads_default_icon"));
		// For example, name X, downloadTimes 1200 and size 35M give "X   1200次下载  35M".
		gameInfoTv.setText(mGameBean.name + "   " + mGameBean.downloadTimes + "次下载  " + mGameBean.size);
		
		List<GameBean> gameList = new ArrayList<GameBean>();
		gameList.add(mGameBean);
		// Every refreshView call logs an ad show, including any call made from the callback below.
		Statistics.getInstance().statisticsAdsShowLog(gameList, "SpotAdsDialog");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == GameUtil.getResIdByName(mContext, "sogou_game_sdk_btn_close")){
			dismiss();
			
		}else if(v.getId() == getResIdByName("sogou_game_sdk_iv_poster")){
			if(mGameBean != null) {
				String path = Constants.SAVE_APK + mGameBean.appId + ".apk";
				final boolean isExists = GameUtil.isFileExists(path);

				final boolean finalIsDownloadUnComplete = GameUtil.isApkDownloadUnfinished(mContext, mGameBean);

				// Same priority as the other ad entry points: launch if installed, else install a
				// finished apk, else download (an unfinished apk resumes).
				if(GameUtil.checkApkExist(mContext, mGameBean.packageName)){
					try {
						Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mGameBean.packageName);// 包名
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else if (isExists && !finalIsDownloadUnComplete) {
					GameUtil.installApk(mContext, mGameBean);
					Statistics.getInstance().statisticsAdsLog(mGameBean.appId, mGameBean.gid, mGameBean.packageName,
							mGameBean.type, "install", "SpotAdsDialog");
				} else {
					// On Wi-Fi the download starts at once, with true as the second addTask
					// argument. Otherwise a prompt dialog asks first: yes starts the download with
					// false, and no does nothing.
					if(HttpUtils.isWifi()){
						Toast.makeText(mContext, "已开始下载游戏", Toast.LENGTH_SHORT).show();
						DownloadManager.getInstance().addTask(mGameBean, true);
					}else{
						new NetWorkPromptDialog(mContext, new NetWorkPromptDialog.NetWorkPromptDialogListener() {
							
							@Override
							public void clickYes() {
								Toast.makeText(mContext, "已开始下载游戏", Toast.LENGTH_SHORT).show();
								DownloadManager.getInstance().addTask(mGameBean, false);
							}
							
							@Override
							public void clickNo() {
								
							}
						}).show();
					}
				}
			}
			// Runs after whichever branch was taken, including when the network prompt was just
			// shown as a dialog of its own. The click statistic is logged whether or not anything
			// was started.
			dismiss();
			Statistics.getInstance().statisticsAdsLog(mGameBean.appId, mGameBean.gid, mGameBean.packageName,
					mGameBean.type, "click", "SpotAdsDialog");
		}
	}

	/**
	 * A successful response with non-null data redraws from the current mGameBean and mImageUrl,
	 * which logs another show; a failure only shows a toast.
	 */
	private HttpCallback callback = new HttpCallback() {

		@Override
		public void onSuccess(int code, String msg, Object data) {
			if (data != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) data;

				refreshView();
			}
		}

		@Override
		public void onFailure(int code, String msg, Object data) {
			Toast.makeText(mContext, "插屏信息加载失败", Toast.LENGTH_SHORT).show();
		}
	};

}
