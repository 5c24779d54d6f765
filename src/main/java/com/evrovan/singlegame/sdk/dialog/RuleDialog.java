/*
 * Shows the lottery rules window with the event's start and end times and the daily open hours.
 * The three-argument constructor takes the lottery bean and the event bean. onCreate sizes the
 * window, inflates the layout and fills the two text views.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.bean.LotteryBean;
import com.evrovan.singlegame.sdk.bean.LotteryEventBean;
import com.evrovan.singlegame.sdk.util.TimestampUtils;

/**
 * 规则弹窗
 * 
 */
public class RuleDialog extends BaseAlertDialog implements View.OnClickListener {

	private TextView mTimeTv;
	private TextView mTimeScopeTimeTv;

	private Context mContext;
	private LotteryEventBean mEventBean;
	private LotteryBean mLotteryBean;

	public RuleDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public RuleDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * 
	 * @param context
	 * @param lotteryBean
	 *            抽奖详情
	 * @param eventBean
	 *            抽奖事件详情
	 */
	public RuleDialog(Context context, LotteryBean lotteryBean, LotteryEventBean eventBean) {
		super(context);
		// Only this constructor sets the two beans that setupView needs; with the others the time
		// fields are left as the layout defines them.
		this.mContext = context;

		mLotteryBean = lotteryBean;
		mEventBean = eventBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSize(0.6f, 0.8f);
		initView();
		setupView();
	}

	private void initView() {

		View view = LayoutInflater.from(mContext).inflate(getLayoutIdByName("sogou_game_sdk_dialog_rule"), null);

		TextView backTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_back_img_button"));
		TextView logoTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_logo_text"));
		ImageView closeIv = (ImageView) view.findViewById(getResIdByName("sogou_game_sdk_head_iv_close"));
		mTimeTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_rule_time"));
		mTimeScopeTimeTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_rule_timescope"));

		// The header shows back and hides close, so back is the only view wired to onClick.
		backTv.setVisibility(View.VISIBLE);
		logoTv.setText("搜狗手游");
		closeIv.setVisibility(View.GONE);

		backTv.setOnClickListener(this);
		getWindow().setContentView(view);
	}

	private void setupView() {
		// Both beans are required; if either is null, the two text views keep their layout
		// defaults.
		if (mEventBean != null && mLotteryBean != null) {
			// Formats each timestamp with TimestampUtils and joins them with two dashes, giving
			// start--end.
			mTimeTv.setText(new StringBuilder().append(TimestampUtils.getTimeString(mEventBean.eventStartTime)).append("--")
					.append(TimestampUtils.getTimeString(mEventBean.eventEndTime)).toString());
			// A null or empty timeScope shows the all-day-open text instead.
			mTimeScopeTimeTv.setText(TextUtils.isEmpty(mLotteryBean.timeScope) ? "全天开启" : mLotteryBean.timeScope);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int sogou_game_sdk_back_img_button = getResIdByName("sogou_game_sdk_back_img_button");
		if (id == sogou_game_sdk_back_img_button) {
			dismiss();
		}
	}
}
