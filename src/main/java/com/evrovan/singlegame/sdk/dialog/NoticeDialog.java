/*
 * Displays a notice made of text content, an optional poster image that opens a web page when
 * tapped, and a close icon. The notice comes from the constructor or, through the HttpCallback
 * field, from a later response. refreshView redraws every view from mNoticeBean each time it runs.
 * onCreate sizes the window by orientation, inflates the layout and does the first refresh.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.activity.SogouWebViewActivity;
import com.evrovan.singlegame.sdk.bean.NoticeBean;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.NetworkImageView;
import com.evrovan.wan.common.net.HttpCallback;

public class NoticeDialog extends BaseAlertDialog implements
		View.OnClickListener {

	private Button lotteryBtn;
	private TextView contentTv;
	private NetworkImageView posterIv;
	private Context mContext;
	/**
	 * Starts as an empty NoticeBean so refreshView can read its fields when no notice was passed
	 * in.
	 */
	private NoticeBean mNoticeBean = new NoticeBean();

	public NoticeDialog(Context context) {
		super(context);
		mContext = context;
	}

	public NoticeDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * Only this constructor gives a notice; the others show an empty one until callback sets it.
	 */
	public NoticeDialog(Context context, NoticeBean noticeBean) {
		super(context);
		mContext = context;
		// A null noticeBean here makes refreshView throw when it reads mNoticeBean.content.
		mNoticeBean = noticeBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Landscape gives 0.5 by 0.8 and portrait gives 0.8 by 0.5, so the dialog's proportions
		// swap with orientation.
		setSize(GameUtil.isLandScape(mContext) ? 0.5f : 0.8f, GameUtil.isLandScape(mContext) ? 0.8f:0.5f);
		initView();
		setupView();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setSize(GameUtil.isLandScape(mContext) ? 0.5f : 0.8f, GameUtil.isLandScape(mContext) ? 0.8f:0.5f);
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				getLayoutIdByName("sogou_game_sdk_dialog_notice"), null);
		TextView backTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_back_img_button"));
		TextView logoTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_logo_text"));
		ImageView closeIv = (ImageView) view.findViewById(getResIdByName("sogou_game_sdk_head_iv_close"));
		lotteryBtn = (Button) view
				.findViewById(getResIdByName("sogou_game_sdk_dialog_notice_btn_lottery"));
		contentTv = (TextView) view
				.findViewById(getResIdByName("sogou_game_sdk_tv_content"));
		posterIv = (NetworkImageView) view.findViewById(getResIdByName("sogou_game_sdk_iv_poster"));

		// The header back button is hidden, so the close icon is the header's only way to dismiss.
		backTv.setVisibility(View.GONE);
		logoTv.setText("搜狗手游");
		closeIv.setVisibility(View.VISIBLE);
		closeIv.setOnClickListener(this);
		lotteryBtn.setOnClickListener(this);
		posterIv.setOnClickListener(this);
		getWindow().setContentView(view);
	}

	private void setupView() {
		refreshView();
	}

	/**
	 * 更新公告 view
	 */
	private void refreshView() {
		contentTv.setText(mNoticeBean.content);
		// A null or empty image hides the poster; otherwise the URL is loaded along with a default
		// icon drawable id.
		if (TextUtils.isEmpty(mNoticeBean.image)) {
			posterIv.setVisibility(View.GONE);
		} else {
			posterIv.setVisibility(View.VISIBLE);
			posterIv.setImageUrl(mNoticeBean.image, GameUtil.getDrawbleIdByName(mContext, "sogou_game_sdk_ads_default_icon"));
		}
		// The lottery button is hidden on every refresh, whatever the notice holds.
		lotteryBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are looked up by name on each click; the local lotteryBtn hides the field of the
		// same name.
		int closeBtn = getResIdByName("sogou_game_sdk_head_iv_close");
		int lotteryBtn = getResIdByName("sogou_game_sdk_dialog_notice_btn_lottery");
		if (id == closeBtn) {
			dismiss();
		} else if (id == lotteryBtn) {
			CommonDialog.showLotteryDialog(mContext);
		} else if (id == getResIdByName("sogou_game_sdk_iv_poster")) {
			// A tap on the poster does nothing when the notice has no url; otherwise it opens the
			// web activity with the url, null and the label "Notice".
			if (!TextUtils.isEmpty(mNoticeBean.url)) {
				SogouWebViewActivity.actionActivity(mContext, mNoticeBean.url,
						null, "Notice");
			}
		}
	}

	/**
	 * On success, casts the response data to NoticeBean, replaces the current notice and redraws.
	 * Null data keeps the current notice, and data of any other type throws ClassCastException.
	 */
	private HttpCallback callback = new HttpCallback() {

		@Override
		public void onSuccess(int code, String msg, Object data) {
			if (data != null) {
				mNoticeBean = (NoticeBean) data;
				refreshView();
			}
		}

		@Override
		public void onFailure(int code, String msg, Object data) {
			// On failure, only a short toast is shown and the displayed notice is left unchanged.
			Toast.makeText(mContext, "公告信息加载失败", Toast.LENGTH_SHORT).show();
		}
	};

}
