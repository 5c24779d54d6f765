/*
 * Shows a result dialog whose message is set through setResultText. Its buttons close it, cancel
 * it, or open the more-games dialog. setupGameView binds a list of GameBean to a LinearLayout,
 * reusing existing children, hiding surplus ones and inflating new ones as needed. Tapping an item
 * opens a download confirmation and logs a click statistic. onCreate fixes the size and builds the
 * views, so setResultText and setupGameView depend on it having run.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Statistics;
import com.evrovan.singlegame.sdk.view.ProgressWheel;
import com.evrovan.wan.common.NetworkImageView;

import java.util.List;

public class PrizeEmptyDialog extends BaseAlertDialog implements
		View.OnClickListener {

	private Context mContext;
	private TextView mEmptyTv;
	private LayoutInflater mInflater;
	private LinearLayout mGameLayout;

	public PrizeEmptyDialog(Context context) {
		super(context);
		mContext = context;
	}

	public PrizeEmptyDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The size is fixed at 0.6 by 0.9 whatever the orientation and is applied only in
		// onCreate.
		setSize(0.6f, 0.9f);
		initView();
	}

	private void initView() {
		// Kept in a field because setupGameView inflates item views with it, so that method needs
		// initView to have run first.
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(
				getLayoutIdByName("sogou_game_sdk_dialog_prize_empty"), null);
		TextView backTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_back_img_button"));	
		TextView logoTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_logo_text"));	
		Button cancelBtn = (Button) view.findViewById(getResIdByName("sogou_game_sdk_btn_cancel"));
		Button recommendBtn = (Button) view.findViewById(getResIdByName("sogou_game_sdk_btn_recom"));
		mGameLayout = (LinearLayout) view.findViewById(getResIdByName("sogou_game_sdk_ll_recom_game"));
		mEmptyTv = (TextView)view.findViewById(getResIdByName("sogou_game_sdk_tv_lottery_result_empty"));
		logoTv.setText("搜狗手游");
		backTv.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		recommendBtn.setOnClickListener(this);
		requestGameList();
		getWindow().setContentView(view);
	}

	private void requestGameList() {
	}

	private void setupGameView(LinearLayout gameLayout,  List<GameBean> gameList){
		
		int childCount = gameLayout.getChildCount();
		// maxCount is the larger of the child count and the list size: 3 children and 5 games bind
		// 3 reused items and inflate 2, while 4 children and 2 games bind 2 and hide 2.
		int maxCount = childCount;
		if(gameList.size()>=maxCount){
			maxCount = gameList.size();
		}
		for (int i = 0; i < maxCount; i++) {
			View childView = null;
			if (i < childCount) {
				childView = gameLayout.getChildAt(i);
				if (i >= gameList.size()) {
					// Surplus children are hidden rather than removed, so a later, longer list can
					// reuse them.
					childView.setVisibility(View.GONE);
					continue;
				} else {
					childView.setVisibility(View.VISIBLE);
				}
			} else {
				// New items are inflated with no parent and appended, which grows the child count
				// for the next call.
				childView = mInflater.inflate(
						GameUtil.getLayoutIdByName(mContext,
								"sogou_game_sdk_item_recom_game"), null);
				gameLayout.addView(childView);
			}
			// Final so the click listener below captures this item's own bean.
			final GameBean gameBean = gameList.get(i);
			NetworkImageView iconIv = (NetworkImageView) childView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_iv_icon"));	
			TextView nameTv = (TextView) childView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_name"));	
			TextView downloadTv = (TextView) childView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_download"));
			iconIv.setImageUrl(gameBean.icon);
			nameTv.setText(gameBean.name);
			downloadTv.setVisibility(View.VISIBLE);
			downloadTv.setText(gameBean.downloadTimes+"次下载");
			ProgressWheel progressBar = (ProgressWheel) childView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_progresswheel"));
			styleRandom(progressBar);
			// A new listener is set on each bind, so a reused child always acts on the bean it
			// currently shows.
			childView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The confirmation opens first; the click is then logged with the game's ids,
					// package name and type and "PrizeEmptyDialog" as the source.
					CommonDialog.showConfirmDownloadDialog(mContext, gameBean);
					Statistics.getInstance().statisticsAdsLog(gameBean.appId, gameBean.gid, gameBean.packageName, gameBean.type, "click", "PrizeEmptyDialog");
				}
			});
		}
	}
	
	private void styleRandom(ProgressWheel wheel) {
		// Adds 40 to the wheel's progress every time an item is bound, including reused items.
		wheel.incrementProgress(40);
	}

	public void setResultText(String text){
		// mEmptyTv is assigned in initView, so calling this before the dialog is first shown
		// throws NullPointerException.
		mEmptyTv.setText(text);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		int cancel = getResIdByName("sogou_game_sdk_btn_cancel");
		int recom = getResIdByName("sogou_game_sdk_btn_recom");
		int back = getResIdByName("sogou_game_sdk_back_img_button");
		// Back only dismisses. Cancel goes through Dialog.cancel, which runs any cancel listener
		// before dismissing. Recommend opens the more-games dialog and then dismisses this one.
		if (id == back) {
			dismiss();
		} else if (id == cancel) {
			cancel();
		} else if (id == recom) {
			CommonDialog.showMoreGameDialog(mContext);
			dismiss();
		}
	}

}
