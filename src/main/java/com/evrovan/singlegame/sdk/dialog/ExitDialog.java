/*
 * An abstract exit-confirmation dialog that also shows a row of recommended games. Subclasses
 * decide what leaving means by implementing exit(). Confirming logs a page-view event, dismisses
 * the dialog and calls exit(). Declining opens the more-games dialog. Cancelling by touch outside,
 * or pressing back, only logs and dismisses. After the layout is set, a request fetches the
 * recommend list with type 2, drops games already installed on the device, and fills the row by
 * reusing or inflating item views. Tapping an item pauses its active download, or otherwise opens
 * the download confirm dialog.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.activity.BaseActivity;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.RecommendListBean;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.download.DownloadTask;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.service.AdService;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Statistics;
import com.evrovan.singlegame.sdk.view.ProgressWheel;
import com.evrovan.wan.common.NetworkImageView;
import com.evrovan.wan.common.net.CommonHttpCallback;
import com.evrovan.wan.common.net.CommonJsonTransaction;

import java.util.ArrayList;
import java.util.List;

public abstract class ExitDialog extends BaseAlertDialog {
    private AdService ads = AdService.getInstance();

    private Button btYes, btNo;

    private Context mContext;
    private LinearLayout mGameLayout;
    private TextView emptyTv;

    private NetworkImageView ivAds;

    public ExitDialog(Context context) {
        super(context, BaseActivity.getStyleIdByName(context,
                "sogou_game_sdk_exit_dialog"));
        this.mContext = context;
        // Touching outside the window cancels the dialog, which runs the cancel listener set in
        // initView and logs "ads_cancel_return".
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is 60% of the screen width in landscape and 90% in portrait, and it is
        // reapplied on every focus change.
        this.setWidth(GameUtil.isLandScape(mContext) ? 0.6f : 0.9f);
        initView(mContext);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.setWidth(GameUtil.isLandScape(mContext) ? 0.6f : 0.9f);
    }

    private void initView(final Context context) {
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                new PvTranscation(null, getContext(), "ads", "ads_cancel_return").get();
                ExitDialog.this.dismiss();
            }
        });


        // The content must be set before the decor view is searched, because the ids below only
        // exist once this layout is inflated.
        super.setContentView(BaseActivity.getLayoutIdByName(context,
                "sogou_game_sdk_dialog_exit"));
        View contentView = this.getWindow().getDecorView();

        mGameLayout = (LinearLayout) contentView.findViewById(getResIdByName("sogou_game_sdk_ll_recom_game"));

        TextView backTv = (TextView) contentView.findViewById(getResIdByName("sogou_game_sdk_back_img_button"));
        TextView logoTv = (TextView) contentView.findViewById(getResIdByName("sogou_game_sdk_logo_text"));
        emptyTv = (TextView) contentView.findViewById(getResIdByName("sogou_game_sdk_exit_tv_empty"));
        logoTv.setText("玩过" + SogouGamePlatform.getInstance().getGameConfig().gameName + "的人还玩了");
        backTv.setVisibility(View.GONE);

        btYes = (Button) contentView.findViewById(BaseActivity.getResIdByName(context,
                "sogou_game_sdk_ads_yes"));
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PvTranscation(null, context, "ads", "ads_yes_exit").get();
                ExitDialog.this.dismiss();
                // The dialog is dismissed before exit() runs, so the subclass acts on an
                // already-closed dialog.
                exit();
            }
        });
        btNo = (Button) contentView.findViewById(BaseActivity.getResIdByName(context,
                "sogou_game_sdk_ads_no"));
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path never calls exit(); it only swaps this dialog for the more-games
                // dialog.
                CommonDialog.showMoreGameDialog(mContext);
                ExitDialog.this.dismiss();

            }
        });

        // The request runs asynchronously, so the row stays in its layout default until onSuccess
        // fills it.
        requestGameList();
    }

    private void requestGameList() {
        new CommonJsonTransaction("/api/dj/v1/activity/recommendList", new CommonHttpCallback<RecommendListBean>() {

            @Override
            public void onSuccess(int code, String msg, RecommendListBean result) {
                // A null or empty response leaves the row untouched and shows nothing new.
                if (result != null && result.contents != null && result.contents.size() > 0) {
                    List<GameBean> gameList = result.contents;
                    List<GameBean> toRemoveGameList = new ArrayList<GameBean>();
                    // skip games that are already installed
                    for (GameBean gameBean : gameList) {
                        if (GameUtil.checkApkExist(mContext, gameBean.packageName)) {
                            toRemoveGameList.add(gameBean);
                        }
                    }
                    // If every game was installed, the list is now empty, and setupGameView shows
                    // the empty text and hides all item views.
                    gameList.removeAll(toRemoveGameList);
                    setupGameView(mGameLayout, gameList);
                    // The show log covers only the games left after filtering, which are the ones
                    // actually displayed.
                    Statistics.getInstance().statisticsAdsShowLog(gameList, "ExitDialog");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(mContext, "游戏列表加载失败", Toast.LENGTH_SHORT).show();
            }
        })
                .setParam("type", String.valueOf(2))
                .get();
    }


    private void setupGameView(LinearLayout gameLayout, final List<GameBean> gameList) {
        //recom game
        if (gameList == null || gameList.size() == 0)
            emptyTv.setVisibility(View.VISIBLE);
        else
            emptyTv.setVisibility(View.GONE);

        int childCount = gameLayout.getChildCount();
        // The loop runs to the larger of the list size and the existing child count, so it can
        // both hide surplus children and add missing ones. For example, with 3 children and 5
        // games, children 0 to 2 are reused and 2 views are inflated. With 3 children and 1 game,
        // child 0 is shown and children 1 and 2 are hidden.
        int gameSize = gameList.size() >= childCount ? gameList.size() : childCount;

        for (int i = 0; i < gameSize; i++) {
            final View view;

            if (i < childCount) {
                view = gameLayout.getChildAt(i);
                if (i >= gameList.size()) {
                    // Hidden surplus children keep their old listeners and data, but they cannot
                    // be tapped while gone.
                    view.setVisibility(View.GONE);
                    continue;
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                view = LayoutInflater.from(mContext).inflate(
                        GameUtil.getLayoutIdByName(mContext, "sogou_game_sdk_item_recom_game"), null);
                // New items are appended after the reused ones, so index i always matches
                // gameList.get(i).
                gameLayout.addView(view);
            }

            final GameBean gameBean = gameList.get(i);

            NetworkImageView iconIv = (NetworkImageView) view.findViewById(GameUtil.getResIdByName(mContext,
                    "sogou_game_sdk_iv_icon"));
            TextView nameTv = (TextView) view.findViewById(GameUtil.getResIdByName(mContext,
                    "sogou_game_sdk_tv_name"));
            TextView downloadTv = (TextView) view.findViewById(GameUtil.getResIdByName(mContext,
                    "sogou_game_sdk_tv_download"));

            iconIv.setImageUrl(gameBean.icon);
            nameTv.setText(gameBean.name);
            downloadTv.setVisibility(View.VISIBLE);
            downloadTv.setText(gameBean.downloadTimes + "次下载");

            ProgressWheel wheel = (ProgressWheel) view.findViewById(GameUtil.getResIdByName(mContext,
                    "sogou_game_sdk_progresswheel"));
            styleRandom(wheel);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadTask task = DownloadManager.getInstance().getTaskByAppId(gameBean.appId);
                    // A task that is waiting or downloading is paused instead. Any other state,
                    // including no task at all, opens the confirm dialog.
                    if (task != null && (task.status == DownloadTask.STATUS_DOWNLOAD_WAITING || task.status == DownloadTask.STATUS_DOWNLOADING)) {
                        DownloadManager.getInstance().pause(gameBean);
                    } else {
                        CommonDialog.showConfirmDownloadDialog(mContext, gameBean);
                    }
                    // The click is logged with the source "ExitDialog" whether the tap paused a
                    // download or opened the dialog.
                    Statistics.getInstance().statisticsAdsLog(gameBean.appId, gameBean.gid, gameBean.packageName, gameBean.type, "click", "ExitDialog");
                }
            });
        }
    }

    private void styleRandom(ProgressWheel wheel) {
        // The wheel's progress is raised by 40 each time an item view is set up.
        wheel.incrementProgress(40);
    }

    public abstract void exit();

    @Override
    public void onBackPressed() {
        // Back dismisses the dialog without calling exit(), logging "ads_back_return" instead of
        // the cancel event.
        new PvTranscation(null, getContext(), "ads", "ads_back_return").get();
        this.dismiss();
    }
}
