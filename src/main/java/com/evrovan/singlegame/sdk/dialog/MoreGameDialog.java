/*
 * Shows a dialog that lists recommended games fetched from a server endpoint and leaves out any
 * game whose package is already installed on the device. onCreate sizes the window, inflates the
 * layout and then sends a GET request. The request's callback fills the ListView through a
 * MoreGameAdapter, which it creates on the first non-empty result. A text view shows the empty or
 * failure state. onStop detaches the adapter's download progress listener.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.adapter.MoreGameAdapter;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.RecommendListBean;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.net.CommonHttpCallback;
import com.evrovan.wan.common.net.CommonJsonTransaction;

import java.util.ArrayList;
import java.util.List;

public class MoreGameDialog extends BaseAlertDialog implements
		View.OnClickListener {

	private Context mContext;
	private ListView gameLv;
	List<GameBean> mGameList;
	private MoreGameAdapter mAdapter;
	private TextView mEmptyTv;

	public MoreGameDialog(Context context) {
		super(context);
		mContext = context;
	}

	public MoreGameDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The first argument depends on orientation (0.6 in landscape, 0.9 in portrait) and the
		// second is always 0.9.
		setSize(GameUtil.isLandScape(mContext) ? 0.6f : 0.9f, 0.9f);
		initData();
		// initView must run before setupView because the request callback writes to mEmptyTv and
		// gameLv.
		initView();
		setupView();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-applies the orientation-based size on each focus change, so the window follows a
		// rotation.
		setSize(GameUtil.isLandScape(mContext) ? 0.6f : 0.9f, 0.9f);
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				getLayoutIdByName("sogou_game_sdk_dialog_more_game"), null);
		TextView backTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_back_img_button"));
		TextView logoTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_logo_text"));
		gameLv = (ListView) view.findViewById(getResIdByName("sogou_game_sdk_lv_more_game"));
		mEmptyTv = (TextView) view.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_empty"));
		logoTv.setText("更多游戏");
		backTv.setOnClickListener(this);
		getWindow().setContentView(view);
	}

	private void initData() {

	}

	private void setupView() {
		new CommonJsonTransaction("/api/dj/v1/activity/recommendMore",
				new CommonHttpCallback<RecommendListBean>() {
					@Override
					public void onSuccess(int code, String msg,
							RecommendListBean data) {
						// A null body, null contents or an empty list all go to the else branch,
						// which only changes the empty text.
						if (data != null&&data.contents!=null&&data.contents.size()>0) {
							List<GameBean> gameList = data.contents;
							// Hidden before filtering and shown again below if filtering removes
							// every game.
							mEmptyTv.setVisibility(View.GONE);
							// Installed games are collected first and removed afterwards, because
							// removing inside the for-each would throw
							// ConcurrentModificationException; with 5 games of which 2 are
							// installed, 3 remain, and with all installed the list ends up empty.
							List<GameBean> toRemoveGameList = new ArrayList<GameBean>();
							for (GameBean gameBean : gameList) {
								if (GameUtil.checkApkExist(mContext,
										gameBean.packageName)) {
									toRemoveGameList.add(gameBean);
								}
							}
							// removeAll changes data.contents itself, which is the same list that
							// becomes mGameList.
							gameList.removeAll(toRemoveGameList);
							if (gameList.isEmpty()) {
								mEmptyTv.setText("暂无~");
								mEmptyTv.setVisibility(View.VISIBLE);
							}
							mGameList = gameList;
							if (mAdapter == null) {
								mAdapter = new MoreGameAdapter(mContext,
										mGameList);
								gameLv.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
						}else{
							// Only the text changes here; the empty view's visibility is left as
							// it was.
							mEmptyTv.setText("暂无~");
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						mEmptyTv.setText("短路中，请退出重新加载");
					}
				}).get();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 对话框关闭后不再收下载回调，下载管理器也不再持有适配器和 context
		if (mAdapter != null) {
			mAdapter.removeDownloadProgressListener();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The id is resolved by resource name on each click and compared with the clicked view's
		// id.
		if (id == getResIdByName("sogou_game_sdk_back_img_button")) {
			dismiss();
		}
	}

}
