/*
 * Implements a draggable floating icon in its own WindowManager window; a tap reports to a
 * FloatMenuIconListener, and handler messages open or close a popup of recommended games fetched
 * from the server. Touch events move the window while dragging is enabled. On release the window
 * snaps to the nearer side, its height is clamped, the position is saved to SharedPreferences and
 * the window animates there. A single Handler is the shared hub: FloatMenu message codes, the fade
 * timer and download-manager callbacks all arrive as messages, so view changes run on the
 * handler's thread. setParams must be called before any touch reaches the view, because every move
 * and release writes mParams.
 */
package com.evrovan.singlegame.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.activity.BaseActivity;
import com.evrovan.singlegame.sdk.activity.SogouWebViewActivity;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.LotteryUrlBean;
import com.evrovan.singlegame.sdk.bean.RecommendListBean;
import com.evrovan.singlegame.sdk.dialog.CommonDialog;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.download.DownloadTask;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.listener.FloatMenuIconListener;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.HttpUtils;
import com.evrovan.singlegame.sdk.util.Logger;
import com.evrovan.singlegame.sdk.util.SharePreferenceUtil;
import com.evrovan.singlegame.sdk.util.Statistics;
import com.evrovan.wan.common.NetworkImageView;
import com.evrovan.wan.common.net.CommonHttpCallback;
import com.evrovan.wan.common.net.CommonJsonTransaction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatMenuIcon extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "FloatMenuView";

    /**
     * Window layout of the icon, supplied by setParams; its x and y are rewritten on drag, snap
     * and animation.
     */
    private WindowManager.LayoutParams mParams;
    private WindowManager windowManager;

    /**
     * Touch point inside the view at the last down or release, used to turn a raw screen point
     * into the window's top-left corner.
     */
    private float xInView;
    private float yInView;
    /**
     * Screen point of the last ACTION_DOWN, with the status bar height subtracted from y; the
     * origin for the drag-versus-tap distance.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Latest screen point seen while dragging, in the same shifted frame; on down it is reset to
     * the down point, so a release without a drag measures a distance of zero.
     */
    private float xInScreen;
    private float yInScreen;

    private Context mContext;
    private View mRootView;
    private View iconView;
    /**
     * Gates dragging: MENU_DEFAUlT sets it and MENU_NO_MOVE clears it, so the icon stays put while
     * the menu is open.
     */
    private boolean isMove;

    private int screenWidth;
    private int screenHeight;

    private int statusBarHeight;

    /**
     * Chooses the exit animation in MENU_DEFAUlT; MENU_LEFT stores false and MENU_RIGHT stores
     * true.
     */
    private boolean IsMenuAtleft;
    private boolean isFullscreen;

    /**
     * Replaced by a fresh inflation each time the menu opens; the copy made in the constructor
     * only supplies an initial height for clamping.
     */
    private View menuBarView;
    private PopupWindow popUpWindow;
    private List<GameBean> mGameList;
    private LinearLayout mGameLayout;
    private TextView mEmptyTv;
    private int px;
    private Animation trans;
    private LotteryUrlBean lotteryBean;

    private SharedPreferences mSharedPreferences;

    private int viewWidth;
    private int viewHeight;

    /**
     * Measured menu height, used both to centre the popup on the icon and to clamp the icon's y on
     * release.
     */
    private int menuBarViewH;
    private int iconViewW;
    private int iconViewH;

    private int[] locations;

    private FloatMenuIconListener mFloatMenuIconListener;

    private ImageView prizeIv;
    private Timer alphaTimer;
    private TimerTask alphaTimerTask;
    private DownloadManager.DownloadProgressListener mProgressListener;

    /**
     * Distance in pixels, not a squared value: a gesture that moved 8 or less from the down point
     * counts as a tap.
     */
    private final float MOVE_DELTA_SQUARE = 8f;

    boolean isLongClickModule = false;

    /**
     * Inflating with this as parent and attaching returns this, so mRootView and this are the same
     * view. Every view is measured with UNSPECIFIED specs to get natural sizes before anything is
     * attached to a window. The screen size is read once here and is not refreshed later.
     */
    public FloatMenuIcon(Context context, boolean isFullscreen) {
        super(context);
        mContext = context;
        this.isFullscreen = isFullscreen;
        mSharedPreferences = context.getSharedPreferences("float_menu", Context.MODE_PRIVATE);

        windowManager = (WindowManager) context.getSystemService("window");
        mRootView = LayoutInflater.from(context).inflate(BaseActivity.getLayoutIdByName(context, "sogou_game_sdk_float_menu_icon"), this);

        // Inflated early only to measure menuBarViewH, so the y clamp in onTouchEvent has a value
        // before the menu is first shown.
        menuBarView = View.inflate(mContext, GameUtil.getLayoutIdByName(mContext, "sogou_game_sdk_view_float_menu"), null);

        iconView = mRootView.findViewById(BaseActivity.getResIdByName(mContext, "sogou_game_sdk_float_menu_icon"));
        String icon
                = SogouGamePlatform.getInstance().isDevelopMode() ? "sogou_game_sdk_float_icon_test" : "sogou_game_sdk_float_icon";
        iconView.setBackgroundResource(BaseActivity.getDrawbleIdByName(mContext, icon));
        prizeIv = (ImageView) findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_float_icon_prize"));
        prizeIv.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(lp);
        // Returns false, so a long press is only logged and not consumed.
        mRootView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Logger.i(TAG, "onLongClick");
                return false;
            }
        });
        int w = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mRootView.measure(w, h);
        viewWidth = mRootView.getMeasuredWidth();
        viewHeight = mRootView.getMeasuredHeight();

        iconView.measure(w, h);
        iconViewW = iconView.getMeasuredWidth();
        iconViewH = iconView.getMeasuredHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        menuBarView.measure(w, h);
        menuBarViewH = menuBarView.getMeasuredHeight();
        // Starts the 10-second countdown after which the icon is dimmed to half alpha.
        startAlpha();
    }

    /**
     * Restores the normal icon drawable, or the test drawable when the platform is in develop
     * mode.
     */
    public void deficon() {
        String icon
                = SogouGamePlatform.getInstance().isDevelopMode() ? "sogou_game_sdk_float_icon_test" : "sogou_game_sdk_float_icon";
        iconView.setBackgroundResource(BaseActivity.getDrawbleIdByName(mContext, icon));
    }

    public void setListener(FloatMenuIconListener mFloatMenuIconListener) {
        this.mFloatMenuIconListener = mFloatMenuIconListener;
    }

    /**
     * Blocks repeated onClick reports: cleared after a reported tap and set again when the open or
     * close animation ends.
     */
    private boolean isOnClick = true;

    /**
     * Always returns true, so this view consumes the whole gesture. Down records the start point
     * and keeps the icon opaque; move drags the window once the finger passes the threshold; up
     * either reports a tap or simply ends the drag, then snaps, saves and animates the position
     * and restarts the fade timer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d(TAG, "onTouchEvent");
        int oldx, oldy;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // Y values are stored with the status bar height subtracted (zero in fullscreen),
                // and all distances are measured in that shifted frame.
                yDownInScreen = event.getRawY() - getStatusBarHeight();

                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();

                isLongClickModule = true;
                cancelAlpha();
                break;
            case MotionEvent.ACTION_MOVE:
                // When dragging is disabled xInScreen stays at the down point, so the release
                // distance is zero and the gesture is treated as a tap.
                if (isMove) {
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    double distance =
                            Math.sqrt((xDownInScreen - xInScreen) * (xDownInScreen - xInScreen) + (yDownInScreen - yInScreen) * (yDownInScreen - yInScreen));
                    // 手指滑动的距离大于最小活动距离则移动(拖动)
                    if (distance > MOVE_DELTA_SQUARE) {
                        updateViewPosition();
                        if (null != mFloatMenuIconListener) {
                            mFloatMenuIconListener.onMove();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isLongClickModule = false;
                // 计算移动的距离,若不大于最小活动距离则视为点击
                double distanceTmp = Math.sqrt((xDownInScreen - xInScreen) * (xDownInScreen - xInScreen) + (yDownInScreen - yInScreen) * (yDownInScreen - yInScreen));
                // The tap check uses the last drag point, not the release point, so small jitter
                // up to 8 pixels still counts as a tap.
                if (distanceTmp <= MOVE_DELTA_SQUARE) {
                    xInView = event.getX();
                    yInView = event.getY();
                    // A tap reports only in the upper part of the view: for example, with
                    // viewWidth 100 and viewHeight 150 the limit is max(100, 75) = 100, so a
                    // release at y 120 inside the view is ignored.
                    if (null != mFloatMenuIconListener && isOnClick && yInView < Math.max(viewWidth, viewHeight / 2)) {
                        // Passes the icon's top-left on screen, the raw point minus the touch
                        // offset inside the view.
                        mFloatMenuIconListener.onClick(xInScreen - xInView, yInScreen - yInView);
                        isOnClick = false;
                    }
                }
                oldx = mParams.x;
                oldy = mParams.y;
                // Snaps to the nearer side: with screenWidth 1080 and a 120-pixel-wide view the
                // midpoint is 480, so x 600 becomes 1080 and x 300 becomes 0.
                if (mParams.x > (screenWidth - mRootView.getWidth()) / 2) {
                    mParams.x = screenWidth;
                } else {
                    mParams.x = 0;
                }

                // Keeps room for the centred menu: with menuBarViewH 300, iconViewH 100 and
                // screenHeight 1920, y is held between 100 and 1770.
                if (mParams.y < (menuBarViewH - iconViewH) / 2) {
                    mParams.y = (menuBarViewH - iconViewH) / 2;
                } else if (mParams.y > (screenHeight - menuBarViewH / 2)) {
                    mParams.y = screenHeight - menuBarViewH / 2;
                }
                // The snapped target is saved before the animation runs, so the stored position is
                // the final one even if the animation is interrupted.
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                edit.putInt("position_x", mParams.x);
                edit.putInt("position_y", mParams.y);
                edit.commit();
                // ValueAnimator needs API 11, so older devices jump straight to the target; newer
                // ones animate from the old position.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    windowManager.updateViewLayout(mRootView, mParams);
                } else {
                    runUpdate(oldx, mParams.x, oldy, mParams.y);
                }
                // Restarting here after cancelAlpha on down means the icon dims only after 10
                // seconds without a touch.
                startAlpha();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Two 200 ms int animators run together; each writes its own coordinate into the shared
     * mParams and pushes the whole layout, so every frame carries both current values.
     */
    @SuppressLint("NewApi")
    private void runUpdate(int startX, int endX, int startY, int endY) {
        ValueAnimator animatorX = ValueAnimator.ofInt(startX, endX);
        animatorX.setDuration(200);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mParams.x = (Integer) animation.getAnimatedValue();
                windowManager.updateViewLayout(mRootView, mParams);
            }
        });

        ValueAnimator animatorY = ValueAnimator.ofInt(startY, endY);
        animatorY.setDuration(200);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mParams.y = (Integer) animation.getAnimatedValue();
                windowManager.updateViewLayout(mRootView, mParams);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.start();
    }

    /**
     * Must be called before the first touch event; the same object is mutated in place afterwards.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * Moves the window so the touch offset inside the view stays under the finger, and never lets
     * the top go above the status bar: a target y of 20 with a 63-pixel bar becomes 63.
     */
    private void updateViewPosition() {
        int moveToY = (int) (yInScreen - yInView);
        // Unlike getStatusBarHeight, this variant does not return 0 in fullscreen, so the top
        // limit applies there too; both share the statusBarHeight cache.
        int barHeight = getStatusBarHeight_1();
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = moveToY >= barHeight ? moveToY : barHeight;
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * Looks up the platform status bar dimension by reflection and caches it; a value of 0 means
     * not yet resolved, so a failed lookup is retried on the next call.
     */
    private int getStatusBarHeight() {
        if (this.isFullscreen) {
            return 0;
        }
        // In fullscreen this method returns before touching the cache, so it still returns 0 even
        // after getStatusBarHeight_1 has filled statusBarHeight.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    private int getStatusBarHeight_1() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only logs the back key; the event is always passed on unchanged.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Logger.d(TAG, "BACK.." + "");
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 悬浮图标的消息处理
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built this view; timer and download callbacks
            // post here so that view changes happen on that thread.
            switch (msg.what) {
                // Opens the menu beside the icon and records the side for the matching exit
                // animation.
                case FloatMenu.MENU_LEFT:
                    iconAtLeft(true);
                    IsMenuAtleft = false;
                    break;
                case FloatMenu.MENU_RIGHT:
                    iconAtLeft(false);
                    IsMenuAtleft = true;
                    break;
                // Closes the menu by playing the side's exit animation; MyAnimationListener
                // dismisses the popup when it ends. Dragging is re-enabled even when no popup is
                // showing.
                case FloatMenu.MENU_DEFAUlT:
                    hideLotteryIcon();
                    if (IsMenuAtleft) {
                        if (popUpWindow != null && popUpWindow.isShowing()) {
                            trans = AnimationUtils.loadAnimation(mContext,
                                    GameUtil.getAnimIdByName(mContext,
                                            "sogou_game_sdk_floatmenu_left_out"));
                            trans.setAnimationListener(new MyAnimationListener());
                            menuBarView.startAnimation(trans);
                        }

                    } else {
                        if (popUpWindow != null && popUpWindow.isShowing()) {
                            trans = AnimationUtils.loadAnimation(mContext, GameUtil.getAnimIdByName(mContext, "sogou_game_sdk_floatmenu_right_out"));
                            trans.setAnimationListener(new MyAnimationListener());
                            menuBarView.startAnimation(trans);
                        }
                    }
                    isMove = true;
                    break;
                case FloatMenu.MENU_NO_MOVE:
                    isMove = false;
                    break;
                // A missing bean, an empty URL or an earlier lottery click hides the prize badge
                // and lets the icon fade; otherwise the badge shows and the icon is kept opaque.
                case FloatMenu.MENU_SHOW_LOTTERY:
                    lotteryBean = (LotteryUrlBean) msg.obj;
                    if (lotteryBean == null || TextUtils.isEmpty(lotteryBean.lotteryUrl) || SharePreferenceUtil.isLotteryClicked(mContext)) {
                        prizeIv.setVisibility(View.GONE);
                        startAlpha();
                    } else {
                        prizeIv.setVisibility(View.VISIBLE);
                        cancelAlpha();
                    }
                    break;
                // Both download cases carry their payload in msg.obj, and the state case carries
                // the status code in arg1, as packed by the listener in setupGameView.
                case FloatMenu.MENU_UPDATE_DOWNLOAD_PROGRESS:
                    updateDownloadProgress((List<DownloadTask>) msg.obj);
                    break;
                case FloatMenu.MENU_UPDATE_DOWNLOAD_STATE:
                    updateDownloadStatus((DownloadTask) msg.obj, msg.arg1);
                    break;
                // Sent by the fade timer; the prize badge is hidden as well when the icon dims.
                case FloatMenu.MENU_ALPHA:
                    hideLotteryIcon();
                    setAlpha(0.5f);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 收起动画结束后关闭弹窗
     */

    private class MyAnimationListener implements Animation.AnimationListener {
        /**
         * When the exit animation ends, the icon drawable is restored, the popup is dismissed and
         * taps are accepted again.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            String icon = SogouGamePlatform.getInstance().isDevelopMode() ? "sogou_game_sdk_float_icon_test" : "sogou_game_sdk_float_icon";
            iconView.setBackgroundResource(BaseActivity.getDrawbleIdByName(mContext, icon));
            dismisPopupWindow();
            isOnClick = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * 展开动画
     */
    private class MyAnimationListener1 implements Animation.AnimationListener {

        /**
         * When the entry animation ends, taps are accepted again; the popup stays open.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            isOnClick = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * 显示popwindow
     */
    private void iconAtLeft(Boolean iconAtLeft) {
        // Each call builds a new menu view and PopupWindow, so mGameLayout and mEmptyTv then point
        // into the new view. The game list is filled asynchronously by requestGameList after the
        // popup is shown.
        showLotteryIcon();
        menuBarView = View.inflate(mContext, GameUtil.getLayoutIdByName(mContext, "sogou_game_sdk_view_float_menu"), null);

        TextView moreTv = (TextView) menuBarView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_more"));
        TextView titleTv = (TextView) menuBarView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_title"));
        mGameLayout = (LinearLayout) menuBarView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_ll_recom_game"));
        mEmptyTv = (TextView) menuBarView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_empty"));
        ImageView arrowLeftIv = (ImageView) menuBarView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_iv_arrow_left"));
        ImageView arrowRightIv = (ImageView) menuBarView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_iv_arrow_right"));
        // The arrow on the side opposite the icon is shown: an icon at the left shows the right
        // arrow.
        if (iconAtLeft) {
            arrowRightIv.setVisibility(View.VISIBLE);
        } else {
            arrowLeftIv.setVisibility(View.VISIBLE);
        }

        titleTv.setText(SogouGamePlatform.getInstance().getGameConfig().gameName + "(为你推荐)");
        moreTv.setOnClickListener(this);

        requestGameList();

        popUpWindow = new PopupWindow(menuBarView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        locations = new int[2];

        iconView.getLocationOnScreen(locations);
        popUpWindow.setBackgroundDrawable(new ColorDrawable(0));
        popUpWindow.setOutsideTouchable(true);
        // The width depends on orientation: for example, a 1920-pixel-wide landscape screen gives
        // 1152 and a 1080-pixel-wide portrait screen gives 864.
        popUpWindow.setWidth((int) (screenWidth * (GameUtil.isLandScape(mContext) ? 0.6f : 0.8f)));

        // The horizontal offset from the gravity side is the icon view's measured width.
        px = viewWidth;

        int w = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Re-measured because this freshly inflated view may differ from the earlier one, and the
        // new height is also used later by the y clamp in onTouchEvent.
        menuBarView.measure(w, h);
        menuBarViewH = menuBarView.getMeasuredHeight();
        if (iconAtLeft) {
            // Centres the menu vertically on the icon: with the icon top at 500, menu height 300
            // and icon height 100, the popup top is 500 - 100 = 400.
            popUpWindow.showAtLocation(mRootView, Gravity.TOP | Gravity.RIGHT, px, locations[1] - (menuBarViewH - iconViewH) / 2);
            trans = AnimationUtils.loadAnimation(mContext,
                    GameUtil.getAnimIdByName(mContext, "sogou_game_sdk_floatmenu_right_in"));
            trans.setAnimationListener(new MyAnimationListener1());

            trans.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator));
        } else {
            popUpWindow.showAtLocation(mRootView, Gravity.TOP | Gravity.LEFT, px, locations[1] - (menuBarViewH - iconViewH) / 2);
            trans = AnimationUtils.loadAnimation(mContext, GameUtil.getAnimIdByName(mContext, "sogou_game_sdk_floatmenu_left_in"));
            trans.setAnimationListener(new MyAnimationListener1());

            trans.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator));
        }
        menuBarView.startAnimation(trans);

    }

    /**
     * 网络请求数据
     */
    private void requestGameList() {
        // Issues a GET to the recommendList endpoint with type=1. On success with a non-empty
        // list, the empty text is hidden and the rows are built; a failure only changes the empty
        // text.
        CommonJsonTransaction trans = new CommonJsonTransaction("/api/dj/v1/activity/recommendList",
                new CommonHttpCallback<RecommendListBean>() {
                    @Override
                    public void onSuccess(int stateCode, String errorMsg, RecommendListBean data) {
                        if (data != null && data.contents != null && data.contents.size() > 0) {
                            mEmptyTv.setVisibility(View.GONE);
                            List<GameBean> gameList = data.contents;
                            // Installed games are collected first and removed afterwards, so the
                            // list is never modified while it is being iterated.
                            List<GameBean> toRemoveGameList = new ArrayList<>();
                            for (GameBean gameBean : gameList) {
                                if (GameUtil.checkApkExist(mContext, gameBean.packageName)) {
                                    toRemoveGameList.add(gameBean);
                                }
                            }
                            gameList.removeAll(toRemoveGameList);
                            // The filtered list is both displayed and reported to Statistics as an
                            // ad show.
                            mGameList = gameList;
                            setupGameView();
                            Statistics.getInstance().statisticsAdsShowLog(gameList, "FloatMenu");
                        }
                    }

                    @Override
                    public void onFailure(int stateCode, String errorMsg) {
                        mEmptyTv.setText("短路中，请退出重新加载");
                    }
                });
        trans.setParam("type", String.valueOf(1));
        trans.get();

    }


    /**
     * 显示游戏图标
     */
    private void setupGameView() {

        // Reuses existing rows, hides the surplus and inflates the missing ones. With 3 rows and 5
        // games, rows 0 to 2 are reused and 2 new ones are added; with 5 rows and 2 games, rows 2
        // to 4 are hidden.
        int viewCount = mGameLayout.getChildCount();
        int count = 0;
        if (mGameList.size() >= viewCount) {
            count = mGameList.size();
        } else {
            count = viewCount;
        }

        for (int i = 0; i < count; i++) {
            View view = null;
            if (i < viewCount) {
                view = mGameLayout.getChildAt(i);
                if (i >= mGameList.size()) {
                    view.setVisibility(View.GONE);
                    continue;
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                view = inflate(mContext, GameUtil.getLayoutIdByName(mContext, "sogou_game_sdk_item_recom_game"), null);
                mGameLayout.addView(view);
            }

            // Captured as final so that each row's click handler keeps its own game.
            final GameBean gameBean = mGameList.get(i);

            NetworkImageView iconIv = (NetworkImageView) view.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_iv_icon"));
            TextView nameTv = (TextView) view.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_name"));

            iconIv.setImageUrl(gameBean.icon);
            nameTv.setText(gameBean.name);
            // Adds 40 to the row's progress wheel as its initial progress.
            styleRandom((ProgressWheel) view.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_progresswheel")));
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // H5 games open in the web view with no click log; other games toggle between
                    // pausing an active or queued download and asking to confirm a new one.
                    if (gameBean.type == GameBean.GAME_TYPE_H5) {
                        SogouWebViewActivity.actionActivity(mContext, gameBean.url, null, "FloatMenu");
                    } else {
                        DownloadTask downloadTask = DownloadManager.getInstance().getTaskByAppId(gameBean.appId);
                        if (downloadTask != null && (downloadTask.status == DownloadTask.STATUS_DOWNLOAD_WAITING || downloadTask.status == DownloadTask.STATUS_DOWNLOADING)) {
                            DownloadManager.getInstance().pause(gameBean);
                        } else {
                            CommonDialog.showConfirmDownloadDialog(mContext, gameBean);
                        }
                        Statistics.getInstance().statisticsAdsLog(gameBean.appId, gameBean.gid, gameBean.packageName, gameBean.type, "click",
                                "FloatMenu");
                    }
                }
            });
        }

        // Listener callbacks are forwarded as messages so row updates run on the handler's thread.
        // The listener of an earlier load is replaced; closing the menu removes it.
        DownloadManager.getInstance().removeDownloadProgressListener(mProgressListener);
        // Both callbacks only forward their arguments as messages, so they may be called from any
        // thread that has access to the handler.
        mProgressListener = new DownloadManager.DownloadProgressListener() {
            @Override
            public void progress(List<DownloadTask> taskList) {
                Message msg = handler.obtainMessage();
                msg.what = FloatMenu.MENU_UPDATE_DOWNLOAD_PROGRESS;
                msg.obj = taskList;
                handler.sendMessage(msg);
            }

            @Override
            public void statusChanged(DownloadTask downloadTask, int status) {
                Message msg = handler.obtainMessage();
                msg.what = FloatMenu.MENU_UPDATE_DOWNLOAD_STATE;
                msg.arg1 = status;
                msg.obj = downloadTask;
                handler.sendMessage(msg);
            }
        };
        DownloadManager.getInstance().addDownloadProgressListener(mProgressListener);

    }

    /**
     * 更新下载进度
     *
     * @param taskList
     */
    private void updateDownloadProgress(List<DownloadTask> taskList) {
        // For each game row, the wheel is shown only if some task for the same appId is queued or
        // downloading and below 100; in every other case it is hidden. An empty task list leaves
        // all wheels unchanged.
        for (GameBean gameBean : mGameList) {
            for (DownloadTask downloadingTask : taskList) {
                // Row position is the game's index in mGameList, matching the order in which
                // setupGameView bound the rows.
                View view = mGameLayout.getChildAt(mGameList.indexOf(gameBean));
                if (view != null) {
                    ProgressWheel wheel = (ProgressWheel) view.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_progresswheel"));
                    // The loop breaks on the first matching task, so a later non-matching task
                    // cannot hide the wheel again.
                    if (TextUtils.equals(gameBean.appId, downloadingTask.mGameBean.appId) && downloadingTask.progress != 100
                            && (downloadingTask.status == DownloadTask.STATUS_DOWNLOAD_WAITING || downloadingTask.status == DownloadTask.STATUS_DOWNLOADING)) {
                        wheel.setVisibility(VISIBLE);
                        wheel.setProgress((int) ((downloadingTask.progress / 100) * 360));
                        break;
                    } else {
                        wheel.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * 更新下载状态
     *
     * @param downloadTask
     */
    private void updateDownloadStatus(DownloadTask downloadTask, int status) {
        // Only hides wheels: a paused or failed task for a row's appId clears that row's wheel,
        // and other statuses are left to updateDownloadProgress.
        for (GameBean gameBean : mGameList) {
            View view = mGameLayout.getChildAt(mGameList.indexOf(gameBean));
            if (view != null) {
                ProgressWheel wheel = (ProgressWheel) view.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_progresswheel"));
                if (TextUtils.equals(gameBean.appId, downloadTask.mGameBean.appId)
                        && (status == DownloadTask.STATUS_DOWNLOAD_PAUSED || status == DownloadTask.STATUS_DOWNLOAD_FAILED)) {
                    wheel.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 设置进度条的初始进度
     *
     * @param wheel
     */
    private void styleRandom(ProgressWheel wheel) {
        wheel.incrementProgress(40);

    }

    /**
     * Timer objects cannot be rescheduled once cancelled, so a new Timer and a new task are
     * created on every call. The task runs once after 10 seconds on the timer's thread and only
     * posts MENU_ALPHA.
     */
    private void startAlpha() {
        if (this.alphaTimer != null) {
            alphaTimer.cancel();
            alphaTimer = null;
        }

        if (this.alphaTimerTask != null) {
            alphaTimerTask.cancel();
            alphaTimerTask = null;
        }

        if (this.alphaTimer == null) {
            this.alphaTimer = new Timer();
        }

        if (this.alphaTimerTask == null) {
            this.alphaTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = FloatMenu.MENU_ALPHA;
                    handler.sendMessage(msg);
                }
            };
        }

        this.alphaTimer.schedule(alphaTimerTask, 10 * 1000);
    }

    /**
     * Makes the icon fully opaque and drops any pending fade.
     */
    private void cancelAlpha() {
        setAlpha(1);
        if (this.alphaTimer != null) {
            alphaTimer.cancel();
            alphaTimer = null;
        }

        if (this.alphaTimerTask != null) {
            alphaTimerTask.cancel();
            alphaTimerTask = null;
        }
    }

    /**
     * Does nothing unless a popup is showing. The teardown is posted to the calling thread's
     * looper, so it runs after the current callback returns; it unregisters the download listener
     * before dismissing and clears popUpWindow.
     */
    public void dismisPopupWindow() {
        if (popUpWindow != null && popUpWindow.isShowing()) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    DownloadManager.getInstance().removeDownloadProgressListener(mProgressListener);
                    popUpWindow.dismiss();
                    popUpWindow = null;
                }
            });
        }
    }

    /**
     * Every click is first checked for a network connection; without one only a toast is shown.
     */
    @Override
    public void onClick(View v) {
        if (!HttpUtils.isNetworkAvailable()) {
            Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            int id = v.getId();
            int tv_more = GameUtil.getResIdByName(mContext, "sogou_game_sdk_tv_more");
            // The more-games id is resolved by name on each click and compared with the clicked
            // view's id.
            if (id == tv_more) {
                CommonDialog.showMoreGameDialog(mContext);
            } else if (id == prizeIv.getId()) {
                new PvTranscation(mContext, "choujiang", "choujiang_dianji", "click", "").get();
                if (lotteryBean != null) {
                    SogouWebViewActivity.actionActivity(mContext, lotteryBean.lotteryUrl, null, "GiftIcon");
                    // Marking the lottery as clicked keeps the badge hidden from then on in both
                    // MENU_SHOW_LOTTERY and showLotteryIcon.
                    SharePreferenceUtil.setLotteryClicked(mContext, true);
                    hideLotteryIcon();
                    Message msg = handler.obtainMessage();
                    msg.what = FloatMenu.MENU_DEFAUlT;
                    // The shared bar flag is cleared, then MENU_DEFAUlT is sent to close the menu
                    // and re-enable dragging.
                    Constants.Keys.IS_BARSHOW = false;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    private void hideLotteryIcon() {
        prizeIv.setVisibility(GONE);
    }

    /**
     * Like 4101, keeps the prize hidden once the lottery was clicked.
     */
    private void showLotteryIcon() {
        // All three conditions must hold for the badge to appear; otherwise visibility is left as
        // it was, not forced to hidden.
        if (lotteryBean != null && !TextUtils.isEmpty(lotteryBean.lotteryUrl) && !SharePreferenceUtil.isLotteryClicked(mContext)) {
            prizeIv.setVisibility(VISIBLE);
        }
    }

    /**
     * Holds the bean last delivered by MENU_SHOW_LOTTERY, possibly null.
     */
    public LotteryUrlBean getLotteryUrlBean() {
        return this.lotteryBean;
    }

    /**
     * The size of this view measured once in the constructor, not its current on-screen size.
     */
    public int getViewWidth() {
        return this.viewWidth;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }
}
