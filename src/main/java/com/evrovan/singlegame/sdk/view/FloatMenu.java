/*
 * Manages a floating menu icon added straight into the Activity's window through WindowManager.
 * show() filters out blocked channels and sources, reports a page view, creates the FloatMenuIcon
 * with its layout params and attaches it, then asks the server for lottery data. Every later UI
 * change is sent as a MENU_ code to the icon's handler, so the icon must exist before any of those
 * sends. As the icon's listener, this class toggles the menu bar on click and closes it on drag,
 * sharing the bar state through the static Constants.Keys.IS_BARSHOW flag. A download listener
 * registered at construction installs finished APKs.
 */
package com.evrovan.singlegame.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.LotteryUrlBean;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.download.DownloadTask;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.listener.FloatMenuIconListener;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Logger;
import com.evrovan.singlegame.sdk.util.Statistics;
import com.evrovan.wan.common.net.CommonHttpCallback;
import com.evrovan.wan.common.net.CommonJsonTransaction;

import java.util.List;

public class FloatMenu implements FloatMenuIconListener {
    private static final String TAG = "FloatMenuManager";

    /**
     * Codes put in Message.what and sent to FloatMenuIcon's handler by sendMessage.
     */
    public static final int MENU_SHOW_LOTTERY = 0x1005;
    public static final int MENU_LEFT = 0x1001;
    public static final int MENU_RIGHT = 0x1002;
    public static final int MENU_DEFAUlT = 0x1003;
    public static final int MENU_NO_MOVE = 0x1004;
    public static final int MENU_UPDATE_DOWNLOAD_PROGRESS = 0x1006;
    public static final int MENU_ALPHA = 0x1007;
    public static final int MENU_UPDATE_DOWNLOAD_STATE = 0x1008;

    private WindowManager mWindowManager;
    private FloatMenuIcon mFloatMenuIcon;
    private WindowManager.LayoutParams floatMenuIconParams;
    private Context mContext;
    /**
     * True only while this class has added the icon to the window; hideMenuIcon checks it before
     * removing.
     */
    private boolean isIconShow;
    boolean isFullscreen;
    private SharedPreferences mSharedPreferences;
    /**
     * Screen size in pixels, read in show() before the icon is built; createMenuIcon and onClick
     * rely on it.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Requested icon position from setParamsXY; -1 means none was given, and x is measured from
     * the right edge of the screen.
     */
    private int x = -1;
    private int y = -1;

    private SogouGamePlatform mSogouGamePlatform = SogouGamePlatform.getInstance();

    /**
     * Set once show() has built and attached the icon and cleared by hide(), so show() does not
     * run its setup twice.
     */
    boolean isShow;

    /**
     * Set by setParamsXY when the coordinates change, so the next createMenuIcon builds a new
     * icon.
     */
    private boolean isRefresh;

    public FloatMenu(Context context, boolean isFullscreen) {
        this.mContext = context;
        this.isFullscreen = isFullscreen;
        // Registered once per FloatMenu; only status changes are handled and progress updates are
        // ignored.
        DownloadManager.getInstance().addDownloadProgressListener(new DownloadManager
                .DownloadProgressListener() {
            @Override
            public void progress(List<DownloadTask> currentTasks) {

            }

            @Override
            public void statusChanged(DownloadTask task, int status) {
                // 261: download finished, ready to install
                if (status == DownloadTask.STATUS_DOWNLOADED) {
                    if (task != null) {
                        GameBean bean = task.mGameBean;
                        // Starts installing from the task's file path, then logs an "install"
                        // event with the bean's app, game, package and type fields.
                        GameUtil.installApk(mContext, task.path);
                        Statistics.getInstance().statisticsAdsLog(bean
                                .appId, bean.gid, bean.packageName, bean.type, "install", "unknown");
                    }
                }
            }
        });
    }

    /**
     * Compares before storing: setting (100, 200) twice in a row leaves isRefresh false the second
     * time, while any change sets it true.
     */
    public void setParamsXY(int x, int y) {
        if (this.x == x && this.y == y) {
            isRefresh = false;
        } else {
            isRefresh = true;
        }
        this.x = x;
        this.y = y;
    }

    /**
     * Builds a new icon when none exists or after a position change. The layout params are built
     * only on the first call; later rebuilds reuse the same params object with its earlier
     * position.
     */
    private void createMenuIcon() {
        if (mFloatMenuIcon == null || isRefresh) {
            mFloatMenuIcon = new FloatMenuIcon(mContext, isFullscreen);
            mFloatMenuIcon.setListener(this);

            mSharedPreferences = mContext.getSharedPreferences("float_menu", Context.MODE_PRIVATE);

            if (floatMenuIconParams == null) {
                floatMenuIconParams = new WindowManager.LayoutParams();
                // A saved position is used when one was stored (after a drag); otherwise the
                // position is computed.
                if (mSharedPreferences != null && mSharedPreferences.contains("position_x")) {
                    floatMenuIconParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    floatMenuIconParams.format = PixelFormat.RGBA_8888;
                    floatMenuIconParams.flags = WindowManager.LayoutParams
                            .FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    floatMenuIconParams.gravity = Gravity.LEFT | Gravity.TOP;
                    floatMenuIconParams.width = mFloatMenuIcon.getViewWidth();
                    floatMenuIconParams.height = mFloatMenuIcon.getViewHeight();
                    floatMenuIconParams.x = mSharedPreferences.getInt("position_x", 0);
                    floatMenuIconParams.y = mSharedPreferences.getInt("position_y", 0);
                } else {
                    floatMenuIconParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    floatMenuIconParams.format = PixelFormat.RGBA_8888;
                    floatMenuIconParams.flags = WindowManager.LayoutParams
                            .FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    floatMenuIconParams.gravity = Gravity.LEFT | Gravity.TOP;
                    floatMenuIconParams.width = mFloatMenuIcon.getViewWidth();
                    floatMenuIconParams.height = mFloatMenuIcon.getViewHeight();
                    // x counts from the right edge: with screenWidth 1080 and x 200 the icon's
                    // left side is at 880; without a given x the icon sits at the left edge.
                    if (x != -1) {
                        floatMenuIconParams.x = screenWidth - x;
                    } else {
                        floatMenuIconParams.x = 0;
                    }

                    if (y != -1) {
                        floatMenuIconParams.y = y;
                    } else {
                        // Centres vertically: a screen height of 1920 and an icon height of 120
                        // give y = 900.
                        floatMenuIconParams.y = (mFloatMenuIcon.getScreenHeight() -
                                mFloatMenuIcon.getViewHeight
                                        ()) / 2;
                    }
                }
            }
            mFloatMenuIcon.setParams(floatMenuIconParams);

        }
    }

    /**
     * Requires mContext to be an Activity because of the cast, and adds the icon only when it has
     * no parent and the Activity is not finishing.
     */
    private void showMenuIcon() {
        if (mFloatMenuIcon.getParent() == null && !((Activity) mContext).isFinishing()) {
            mWindowManager.addView(mFloatMenuIcon, floatMenuIconParams);
            isIconShow = true;
        }
    }

    private void hideMenuIcon() {
        if (isIconShow) {
            if (mFloatMenuIcon.getParent() != null) {
                mWindowManager.removeView(mFloatMenuIcon);
                isIconShow = false;
            }
        }
    }

    private void showMenuBar() {
        Logger.d(TAG, "showMenuBar");
        // The static flag is set before the message is queued; onClick reads it to decide whether
        // the next click opens or closes the bar.
        Constants.Keys.IS_BARSHOW = true;
        sendMessage(MENU_NO_MOVE);
    }

    public void hideMenuBar() {
        sendMessage(MENU_DEFAUlT);
        Constants.Keys.IS_BARSHOW = false;
    }

    @Override
    public void onClick(float x, float y) {
        Logger.d(TAG, "onClick..x:" + x + " y:" + y + " isBarShow:" + Constants.Keys.IS_BARSHOW);
        Logger.d(TAG, "FloatMenuIcon Width:" + mFloatMenuIcon.getWidth() + " Height:" +
                mFloatMenuIcon.getHeight() + " screenWidth:" + screenWidth);
        if (!Constants.Keys.IS_BARSHOW) {
            showMenuBar();
            // A tap right of the middle sends MENU_LEFT, otherwise MENU_RIGHT: with screenWidth
            // 1080, x = 700 is past 540 and gives MENU_LEFT.
            if (x > screenWidth / 2) {
                sendMessage(MENU_LEFT);
            } else {
                sendMessage(MENU_RIGHT);
            }
        } else {
            hideMenuBar();
        }

        // Repeats the lottery request on each click until the icon holds a lottery bean.
        if (mFloatMenuIcon.getLotteryUrlBean() == null) {
            showLotteryView();
        }
    }

    @Override
    public void onMove() {
        hideMenuBar();
    }

    public void show() {

        // Shows nothing if the hide-channel list contains "1" or the source id starts with the
        // fixed prefix below.
        String[] arr = SogouGamePlatform.getInstance().getHideChannels();
        if (arr != null && arr.length > 0) {
            for (String s : arr) {
                if (s.equals("1")) {
                    return;
                }
            }
        }
        final String sourceId = GameUtil.getSourceId();
        if (!TextUtils.isEmpty(sourceId)) {
            if (sourceId.startsWith("00090087")) {
                return;
            }
        }
        if (mContext != null) {
            // Reported on every call that passes the checks above, including calls made while the
            // menu is already shown.
            new PvTranscation(null, mContext, "gnx", "xfcd_show").get();
        }
        if (!isShow) {
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            }
            // Read again each time the menu is set up after hide(), so the values match the
            // display at that moment.
            screenWidth = mWindowManager.getDefaultDisplay().getWidth();
            screenHeight = mWindowManager.getDefaultDisplay().getHeight();

            createMenuIcon();
            showMenuIcon();
            // Opening then closing the bar queues MENU_NO_MOVE followed by MENU_DEFAUlT and leaves
            // IS_BARSHOW false before any click.
            showMenuBar();
            hideMenuBar();


            isShow = true;

            showLotteryView();
        }

    }

    /**
     * Fetches lottery data for this device and source. A success with a lottery URL reports a view
     * and sends MENU_SHOW_LOTTERY with the bean; a failure sends it with a null object; a success
     * without a URL sends nothing.
     */
    private void showLotteryView() {
        new CommonJsonTransaction("/api/dj/v1/lottery/get", new
                CommonHttpCallback<LotteryUrlBean>() {
                    @Override
                    public void onSuccess(int code, String message, LotteryUrlBean data) {
                        if (data != null && data.lotteryUrl != null) {
                            new PvTranscation(mContext, "choujiang", "choujiang_zhanshi", "click",
                                    "").get();
                            sendMessage(MENU_SHOW_LOTTERY, data);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        sendMessage(MENU_SHOW_LOTTERY, null);
                    }
                }).setParam("deviceId", GameUtil.getDeviceId(mContext)).setParam("source", String
                .valueOf(GameUtil.getSourceId(mContext))).get();
    }

    /**
     * Reports and removes only when shown; isShow is reset in every case so a later show() runs
     * the full setup again.
     */
    public void hide() {
        if (mContext != null && isShow) {
            new PvTranscation(null, mContext, "gnx", "xfcd_hide").get();
            hideMenuIcon();
            hideMenuBar();
            mFloatMenuIcon.deficon();
        }
        isShow = false;
    }

    /**
     * Packs up to three ints into what, arg1 and arg2 of a message taken from the icon's handler;
     * with zero or more than three values the message is sent with none of them set.
     */
    private void sendMessage(int... what) {
        Message msg = mFloatMenuIcon.handler.obtainMessage();
        switch (what.length) {
            case 1:
                msg.what = what[0];
                break;
            case 2:
                msg.what = what[0];
                msg.arg1 = what[1];
                break;
            case 3:
                msg.what = what[0];
                msg.arg1 = what[1];
                msg.arg2 = what[2];
                break;
        }
        mFloatMenuIcon.handler.sendMessage(msg);
    }

    /**
     * Used when an object has to travel with the code, as with the lottery bean.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mFloatMenuIcon.handler.sendMessage(msg);
    }

}
