/*
 * Shows a non-physical lottery prize: the prize picture, a two-colour congratulation line with the
 * product name, and the won item value with a button that copies it to the clipboard. The
 * five-argument constructor supplies the prize, the result item, a history id and a game; onCreate
 * inflates the layout and then setupView fills it. When the game's package equals the host app's
 * own package, a note is shown. Otherwise a recommendation row offers to open, install or download
 * that game, and logs ad show and click statistics.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.LotteryItemBean;
import com.evrovan.singlegame.sdk.bean.LotteryProductBean;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Statistics;
import com.evrovan.wan.common.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 没有实物奖励的弹窗
 * 
 * 
 */
public class PrizeGiftDialog extends BaseAlertDialog implements View.OnClickListener {

	// 我中奖了-----------
	private NetworkImageView iconIv;
	private TextView nameTv;
	/**
	 * Holds the won item value, the same string the copy button puts on the clipboard.
	 */
	private TextView valueTv;

	private Button copyBtn;

	// 游戏-----------
	private LinearLayout noteLayout;
	private TextView noteNoTv;
	private TextView noteYesTv;

	private NetworkImageView recomIv;
	private TextView recomNameTv;
	private Button recomBtn;

	// 传过来的数据
	private Context mContext;
	private LotteryProductBean bean;
	private GameBean mGameBean;
	private LotteryItemBean mLotteryItemResultBean;
	private String historyId;

	public PrizeGiftDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public PrizeGiftDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * 
	 * @param context
	 * @param bean
	 *            抽中的奖品的详情bean
	 * @param lotteryItemResultBean
	 * @param historyId
	 */
	public PrizeGiftDialog(Context context, LotteryProductBean bean, LotteryItemBean lotteryItemResultBean,
			String historyId, GameBean mGameBean) {
		// setupView reads bean and mLotteryItemResultBean without a null check, and only this
		// constructor sets them.
		super(context);
		this.mContext = context;
		this.bean = bean;
		this.mLotteryItemResultBean = lotteryItemResultBean;
		this.historyId = historyId;
		this.mGameBean = mGameBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWidth(0.6f);
		// initView must run first, because setupView writes into the views that initView looks up.
		initView();
		setupView();
	}

	private void initView() {

		// The layout and every view id are resolved by name at runtime through the base-class
		// helpers, so each name must match a resource exactly.
		View view = LayoutInflater.from(mContext).inflate(getLayoutIdByName("sogou_game_sdk_dialog_prize_gift"), null);

		TextView backTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_back_img_button"));
		TextView logoTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_logo_text"));
		iconIv = (NetworkImageView) view.findViewById(getResIdByName("sogou_game_sdk_iv_gift_icon"));
		nameTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_tv_name"));
		valueTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_tv_value"));
		copyBtn = (Button) view.findViewById(getResIdByName("sogou_game_sdk_dialog_btn_copy"));
		noteNoTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_tv_prize_note_no"));
		noteYesTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_tv_prize_note_yes"));
		noteLayout = (LinearLayout) view.findViewById(getResIdByName("sogou_game_sdk_ll_gift_game"));
		recomIv = (NetworkImageView) view.findViewById(getResIdByName("sogou_game_sdk_iv_icon_recom"));
		recomNameTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_tv_name_recom"));
		recomBtn = (Button) view.findViewById(getResIdByName("sogou_game_sdk_recomgame_btn"));

		logoTv.setText("搜狗手游");

		// Only the back view and, later, the copy button route to this class's onClick; the
		// recommendation button gets its own anonymous listener.
		backTv.setOnClickListener(this);
		getWindow().setContentView(view);
	}

	/**
	 * 把数据展示出来
	 */
	private void setupView() {
		iconIv.setImageUrl(bean.productPic);

		String nameStr = "恭喜您获得：" + bean.productName;
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
		ForegroundColorSpan otherSpan = new ForegroundColorSpan(Color.rgb(255, 108, 0));
		SpannableStringBuilder builder = new SpannableStringBuilder(nameStr);
		// The six-character prefix is black and the product name after it is orange. For example,
		// a three-character name gives a nine-character string, coloured over [0,6) and [6,9).
		builder.setSpan(blackSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(otherSpan, 6, nameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		nameTv.setText(builder);
		valueTv.setText(mLotteryItemResultBean.itemValue);

		copyBtn.setOnClickListener(this);

		// On the same-game branch the recommendation row is hidden, so no statistics are logged
		// and recomBtn gets no listener.
		if (isSameGame()) {
			noteYesTv.setVisibility(View.VISIBLE);
			noteLayout.setVisibility(View.GONE);
		} else {
			noteYesTv.setVisibility(View.GONE);
			noteLayout.setVisibility(View.VISIBLE);
			recomIv.setImageUrl(mGameBean.icon);
			recomNameTv.setText(mGameBean.name);

			// These three flags are read once here and captured by the click listener. A download
			// or install that finishes while the dialog is open changes neither the label nor the
			// click path until the dialog is created again.
			final boolean isInstalled = GameUtil.checkApkExist(mContext, mGameBean.packageName);

			String path = Constants.SAVE_APK + mGameBean.appId + ".apk";
			final boolean isExists = GameUtil.isFileExists(path);

			final boolean finalIsDownloadUnComplete = GameUtil.isApkDownloadUnfinished(mContext, mGameBean);

			// The label is open when the game is installed, or when its apk file exists and is not
			// marked unfinished. It is download when there is no file, or when the file exists but
			// is still unfinished.
			recomBtn.setText(isInstalled ? "打开" : (isExists && !finalIsDownloadUnComplete ? "打开" : "下载"));

			recomBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The order is launch if installed, else install a finished apk, else download
					// when no file exists. If the file exists but is unfinished, the click only
					// records the click statistic below.
					if (isInstalled) {
						try {
							Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mGameBean.packageName);// 包名
							mContext.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (isExists) {
						if (!finalIsDownloadUnComplete) {
							GameUtil.installApk(mContext, mGameBean);
							Statistics.getInstance().statisticsAdsLog(mGameBean.appId, mGameBean.gid, mGameBean.packageName,
									mGameBean.type, "install", "PrizeGiftDialog");
						}
					} else {
						DownloadManager.getInstance().addTask(mGameBean, false);
					}

					/*----展示PrizeDialog广告点击数据----*/
					Statistics.getInstance().statisticsAdsLog(mGameBean.appId, mGameBean.gid, mGameBean.packageName, mGameBean.type,
							"click", "PrizeGiftDialog");
				}
			});
			
			// The show statistic takes a list, so the one recommended game is wrapped in a
			// one-element list. It is logged once each time setupView runs.
			List<GameBean> gameList = new ArrayList<GameBean>();
			gameList.add(mGameBean);
			Statistics.getInstance().statisticsAdsShowLog(gameList, "PrizeGiftDialog");
		}

	}

	/**
	 * 如果游戏是本身游戏，则展示注意事项
	 * 
	 * @return
	 */
	private boolean isSameGame() {
		// Compares the host app's own package name with the game's; a null mGameBean yields false.
		return mGameBean != null && mContext.getPackageName().equals(mGameBean.packageName);
	}

	@Override
	public void onClick(View v) {

		// The ids come from name lookups on every click, so they are not compile-time constants
		// and are compared with if/else rather than switch cases.
		int id = v.getId();
		int sogou_game_sdk_head_iv_back = getResIdByName("sogou_game_sdk_back_img_button");
		int sogou_game_sdk_dialog_btn_copy = getResIdByName("sogou_game_sdk_dialog_btn_copy");

		if (id == sogou_game_sdk_head_iv_back) {
			dismiss();
		} else if (id == sogou_game_sdk_dialog_btn_copy) {
			// Below Honeycomb the older android.text clipboard takes plain text. From Honeycomb
			// on, the value is wrapped in a plain-text ClipData with a null label.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager c = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(mLotteryItemResultBean.itemValue);
			} else {
				android.content.ClipboardManager c = (android.content.ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				c.setPrimaryClip(ClipData.newPlainText(null, mLotteryItemResultBean.itemValue));
			}
			Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();
		}
	}

}
