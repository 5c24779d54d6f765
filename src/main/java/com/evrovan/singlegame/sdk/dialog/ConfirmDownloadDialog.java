/*
 * A confirm dialog for one game shows its icon, name, blurb and download count, plus one action
 * button. Both the button label and the click action come from the same two checks: whether the
 * APK exists at Constants.SAVE_APK plus appId plus ".apk", and whether GameUtil reports that
 * download as unfinished. A finished file is installed, and any other state queues a
 * DownloadManager task and closes the dialog. Every button press also sends a "click" ads log with
 * the source "ConfirmDownload".
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Statistics;
import com.evrovan.wan.common.NetworkImageView;

public class ConfirmDownloadDialog extends BaseAlertDialog implements View.OnClickListener {

    private GameBean mGameBean;
    private Context mContext;

    public ConfirmDownloadDialog(Context context, GameBean bean) {
        super(context);
        this.mContext = context;
        this.mGameBean = bean;
    }

    public ConfirmDownloadDialog(Context context, int theme, GameBean bean) {
        super(context, theme);
        this.mContext = context;
        this.mGameBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is half the screen width in landscape and 90% in portrait.
        this.setWidth(GameUtil.isLandScape(mContext) ? 0.5f : 0.9f);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The width is recomputed each time focus changes, so it follows the current orientation
        // rather than the one at creation.
        this.setWidth(GameUtil.isLandScape(mContext) ? 0.5f : 0.9f);
    }

    private void initView() {
        // Layout and view ids are looked up by resource name at runtime, not through generated R
        // constants.
        View contentView = LayoutInflater.from(mContext).inflate(
                GameUtil.getLayoutIdByName(mContext,
                        "sogou_game_sdk_dialog_confirm_download"), null);

        TextView backTv = (TextView) contentView.findViewById(getResIdByName("sogou_game_sdk_back_img_button"));
        TextView logoTv = (TextView) contentView.findViewById(getResIdByName("sogou_game_sdk_logo_text"));
        ImageView closeIv = (ImageView) contentView.findViewById(getResIdByName("sogou_game_sdk_head_iv_close"));
        Button downloadBtn = (Button) contentView.findViewById(getResIdByName("sogou_game_sdk_dialog_confirm_down_btn_download"));

        NetworkImageView iconIv = (NetworkImageView) contentView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_iv_icon"));
        TextView nameTv = (TextView) contentView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_name"));
        TextView sloganTv = (TextView) contentView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_slogan"));
        TextView infoTv = (TextView) contentView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_info"));
        backTv.setVisibility(View.GONE);
        logoTv.setText("搜狗手游");
        closeIv.setVisibility(View.VISIBLE);
        closeIv.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);

        // Missing file gives the download label, an existing but unfinished file gives the resume
        // label, and a complete file gives the install label. onClick repeats this same decision,
        // so the label and the action stay in step.
        if (!GameUtil.isFileExists(Constants.SAVE_APK + mGameBean.appId + ".apk")) {
            downloadBtn.setText("立即下载");
        } else if (GameUtil.isApkDownloadUnfinished(mContext, mGameBean)) {
            downloadBtn.setText("继续下载");
        } else {
            downloadBtn.setText("立即安装");
        }

        if (mGameBean != null) {
            iconIv.setImageUrl(mGameBean.icon);
            nameTv.setText(mGameBean.name);
            sloganTv.setText(GameUtil.isEmpty(mGameBean.recommend) ? "暂无简介" : mGameBean.recommend);
            infoTv.setText(mGameBean.downloadTimes + "次下载  " + mGameBean.size);
        }

        // Long-pressing the info line replaces its text with the device id. Returning false leaves
        // the long press unconsumed.
        infoTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                infoTv.setText(GameUtil.getDeviceId(mContext));
                return false;
            }
        });

        // The inflated view replaces the window content directly, instead of going through the
        // dialog's setContentView.
        this.getWindow().setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click and compared with the clicked view's id. This is
        // why the two listeners registered in initView can share this one method.
        int sogou_game_sdk_head_iv_close = getResIdByName("sogou_game_sdk_head_iv_close");
        int sogou_game_sdk_dialog_confirm_down_btn_download = getResIdByName("sogou_game_sdk_dialog_confirm_down_btn_download");
        if (id == sogou_game_sdk_head_iv_close) {
            this.dismiss();
        } else if (id == sogou_game_sdk_dialog_confirm_down_btn_download) {
            String path = Constants.SAVE_APK + mGameBean.appId + ".apk";
            if (GameUtil.isFileExists(path)) {
                //安装
                if (!GameUtil.isApkDownloadUnfinished(mContext, mGameBean)) {
                    GameUtil.installApk(mContext,mGameBean);
                    Statistics.getInstance().statisticsAdsLog(mGameBean.appId,
                            mGameBean.gid, mGameBean.packageName,
                            mGameBean.type, "install", "ConfirmDownload");
                } else{
                    Toast.makeText(mContext, "下载中...", Toast.LENGTH_SHORT).show();
                    downloadAPK();
                }
            } else {
                Toast.makeText(mContext, "下载中...", Toast.LENGTH_SHORT).show();
                downloadAPK();
            }
            // This runs for every press of the download button, whether it installed or queued, so
            // an install press produces two log entries.
            Statistics.getInstance().statisticsAdsLog(mGameBean.appId,
                    mGameBean.gid, mGameBean.packageName,
                    mGameBean.type, "click", "ConfirmDownload");
        }
    }

    private void downloadAPK() {
        // The task is queued before the dialog dismisses itself, so the download continues after
        // the dialog is gone.
        DownloadManager.getInstance().addTask(mGameBean,false);
        this.dismiss();
    }
}
